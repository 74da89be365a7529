/*
 * Pairs a gamepad's vendor id and product id in public mutable fields.
 */
package com.privilin.hmcp.beans;

public class GamePadId {
    public int vendorId;
    public int productId;

    public GamePadId(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
