/*
 * Declares no members of its own; implementers supply the ViewPager page-change callbacks.
 */
package za.velretro.com.Util;

public interface ViewCallbacks extends android.support.v4.view.ViewPager.OnPageChangeListener {

}
