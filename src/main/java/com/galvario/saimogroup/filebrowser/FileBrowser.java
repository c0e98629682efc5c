package com.galvario.saimogroup.filebrowser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择文件，返回FILE_PATH
 */
public class FileBrowser extends ListActivity {
	private File root;
	private File current;
	private TextView filePath;
	private List<FileInfo> files = new ArrayList<FileInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filebrowser);
		filePath = (TextView) findViewById(R.id.file_path);
		root = Environment.getExternalStorageDirectory();
		findViewById(R.id.butHome).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(root);
			}
		});
		//上一级，不超出存储卡根目录
		findViewById(R.id.butDirBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!current.equals(root))
					open(current.getParentFile());
			}
		});
		open(root);
	}

	private void open(File dir) {
		current = dir;
		filePath.setText(dir.getPath());
		files.clear();
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				FileInfo info = new FileInfo();
				info.Name = f.getName();
				info.Path = f.getPath();
				info.IsDirectory = f.isDirectory();
				files.add(info);
			}
		}
		Collections.sort(files, new FileComparator());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (FileInfo info : files) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", info.IsDirectory ? R.drawable.folder : R.drawable.doc);
			row.put("name", info.Name);
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_item,
				new String[] { "icon", "name" }, new int[] { R.id.file_icon, R.id.file_name }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		FileInfo info = files.get(position);
		if (info.IsDirectory) {
			open(new File(info.Path));
		} else {
			setResult(RESULT_OK, new Intent().putExtra("FILE_PATH", info.Path));
			finish();
		}
	}
}
