/*
 * Builds slide animations that move a view by multiples of its own width or height over 800 ms.
 * Each named factory passes one from/to pair on a single axis, with the other axis fixed at zero,
 * to createTranslateAnimation, which returns a new instance on every call.
 */
package animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {
   public static Animation slideInFromTop() {
       return createTranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
   }

   public static Animation slideInFromLeft() {
       return createTranslateAnimation(-1.0f, 0.0f, 0.0f, 0.0f);
   }

   public static Animation slideInFromRight() {
       return createTranslateAnimation(1.0f, 0.0f, 0.0f, 0.0f);
   }

   /**
    * Uses the same offsets as slideInFromTop, starting one full view height above and ending in
    * place.
    */
   public static Animation slideInFromTopEdge() {
       return createTranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
   }

   public static Animation slideOutToBottom() {
       return createTranslateAnimation(0.0f, 0.0f, 0.0f, 1.0f);
   }

   public static Animation slideOutToLeft() {
       return createTranslateAnimation(0.0f, -1.0f, 0.0f, 0.0f);
   }

   public static Animation slideOutToRight() {
       return createTranslateAnimation(0.0f, 1.0f, 0.0f, 0.0f);
   }

   public static Animation slideOutToTop() {
       return createTranslateAnimation(0.0f, 0.0f, 0.0f, -1.0f);
   }

   /**
    * Each type argument of 1 is Animation.RELATIVE_TO_SELF, so -1.0 means one full view width or
    * height before the resting position and 1.0 means one after it; for example slideOutToLeft
    * ends exactly one width to the left.
    */
   public static Animation createTranslateAnimation(float fromValueX, float toValueX, float fromeValueY, float toValueY) {
       TranslateAnimation translateAnimation = new TranslateAnimation(1, fromValueX, 1, toValueX, 1, fromeValueY, 1, toValueY);
       translateAnimation.setDuration(800);
       return translateAnimation;
   }

}
