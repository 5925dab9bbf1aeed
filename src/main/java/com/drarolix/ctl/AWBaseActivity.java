/*
 * Empty Activity subclass that the game activity extends.
 */
package com.drarolix.ctl;

import android.app.Activity;

public class AWBaseActivity extends Activity
{
}
