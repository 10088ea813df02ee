/*
 * Maps animation progress t in 0..1 to 1 - (1 - t)^(curvature / 2), which rises fast and flattens
 * as t nears 1.
 */
package com.evberio.lightmusicplayer.audio;

import android.animation.TimeInterpolator;

public class EaseOutInterpolator implements TimeInterpolator {

    
    /**
     * With 5.0 the exponent is 2.5, so t = 0.5 gives 1 - 0.5^2.5, about 0.82.
     */
    private float curvature = 5.0f;
    
    @Override
    public float getInterpolation( float t ){
        // Quadratic ease-out
        if( curvature == 1.0f ) {
            return 1 - ( 1 - t ) * ( 1 - t );
        }
        // Power ease-out
        return (float) ( 1 - Math.pow( ( 1 - t ),  0.5 * curvature ) );
    };
}
