/*
 * Declares no methods and acts as a common type for payload data classes.
 */
package com.privilin.hmcp.beans;

public interface IPayloadData {
}
