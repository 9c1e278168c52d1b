/*
 * Declares an empty class, visible only inside its package, with no members.
 */
package cn.torromex.appscomm.pedometer.view.nav;

class ScreenSwitchMap {
}
