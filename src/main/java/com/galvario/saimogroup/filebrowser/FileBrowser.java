package com.galvario.saimogroup.filebrowser;

import android.app.ListActivity;

// SKELETON: replaced by the real helper.
public class FileBrowser extends ListActivity {
}
