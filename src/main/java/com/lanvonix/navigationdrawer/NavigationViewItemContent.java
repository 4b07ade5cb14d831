/*
 * Empty marker interface that menu items' content classes are typed against.
 */
package com.lanvonix.navigationdrawer;

public interface NavigationViewItemContent {

}
