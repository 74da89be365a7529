/*
 * One named key map that ties each gamepad button, direction, trackball and digit key to a
 * PointCoord, with an image URL and a buttonFn value.
 */
package com.privilin.hmcp.beans;

public class ButtonMappings {
    public String mappingName;
    public String imageURL;
    public int buttonFn;
    public PointCoord buttonX;
    public PointCoord buttonY;
    public PointCoord buttonA;
    public PointCoord buttonB;
    public PointCoord buttonL1;
    public PointCoord buttonL2;
    public PointCoord buttonR1;
    public PointCoord buttonR2;
    public PointCoord buttonUp;
    public PointCoord buttonDown;
    public PointCoord buttonLeft;
    public PointCoord buttonRight;
    public PointCoord buttonAB;
    public PointCoord buttonCenter;
    public PointCoord buttonDirection;
    public PointCoord trackBallL;
    public PointCoord trackBallR;
    public PointCoord buttonNum0;
    public PointCoord buttonNum1;
    public PointCoord buttonNum2;
    public PointCoord buttonNum3;
    public PointCoord buttonNum4;
    public PointCoord buttonNum5;
    public PointCoord buttonNum6;
    public PointCoord buttonNum7;
    public PointCoord buttonNum8;
    public PointCoord buttonNum9;

    public ButtonMappings() {}

    /**
     * Only buttonX, buttonA and buttonNum0 appear in the text, and each appears only when it is
     * non-null. For example, with only buttonA set the result is "mappingName = n:buttonA =
     * (...)", where the part in brackets is that PointCoord's own toString. Any other set buttons
     * are left out.
     */
    @Override
    public String toString() {
        String text = "mappingName = " + mappingName;
        if(buttonX != null) {
            text += ":buttonX = (" + buttonX.toString() + ")";
        }
        if(buttonA != null) {
            text += ":buttonA = (" + buttonA.toString() + ")";
        }
        if(buttonNum0 != null) {
            text += ":buttonNum0 = (" + buttonNum0.toString() + ")";
        }
        return text;
    }
}
