package com.galvario.saimogroup.mobile;

import android.app.Activity;

// SKELETON: replaced by the real helper.
public class BMapOffline extends Activity {
}
