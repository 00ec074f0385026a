// Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.animation.Easing (the library is
// not on Maven Central): only the easing option the app names. The stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInCubic
    }
}
