package com.brararel.flycamera;

import android.graphics.PointF;

/**
 * A vector type class to help with rotations
 *
 */

public class PFA_Vector2D extends PointF{
    /**
     * ctor
     * @param x x-coordinate
     * @param y y-coordinate
     */
    public PFA_Vector2D(float x, float y){
        super(x,y);
    }

    //normalize this vector
    public void normalize(){
        // A zero vector makes d zero, and x and y become NaN.
        float d = (float)Math.sqrt(x*x + y*y);
        x/=d;
        y/=d;
    }

    /**
     * Static Method to help calculate the angle between two vectors
     * NOTE: Vectors will be normalized inside, so do not normalize prior
     * @param vecA
     * @param vecB
     * @return the angle difference between these two vectors
     */
    public static float getAngle(PFA_Vector2D vecA, PFA_Vector2D vecB){
        //normalize vectors
        vecA.normalize();
        vecB.normalize();
        // The result is in degrees, from -360 to 360, and is not wrapped into one turn.
        return (float) ((Math.atan2(vecB.y, vecB.x) - Math.atan2(vecA.y, vecA.x))*
                (180/Math.PI));
    }
}
