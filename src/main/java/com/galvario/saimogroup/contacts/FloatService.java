/*
 * Shows a floating overlay window with the contact details and area name found for the phone
 * number passed in the start intent. onCreate turns the SFLAG setting into four display flags,
 * adds the overlay through createView and starts a task that re-applies the window layout every
 * delaytime ms. onStart looks up the number in the ContactsList and AreaCode tables and fills the
 * text view. Dragging the overlay moves it, and lifting the finger stops the service. onDestroy
 * cancels the task and removes the view, so the flags and view must be set up before onStart runs.
 */
package com.galvario.saimogroup.contacts;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.galvario.saimogroup.mobile.MOApplication;
import com.galvario.saimogroup.mobile.R;

public class FloatService extends Service {
	/**
	 * Last touch action seen by the listener; it is written here but not read in this class.
	 */
	int state;
	WindowManager wm=null;
	WindowManager.LayoutParams wmParams=null;
	View view;
	TextView txName;
	/**
	 * Finger offset inside the view at ACTION_DOWN, subtracted from the raw position so the window
	 * does not jump to put its corner under the finger.
	 */
	private float mTouchStartX;
	private float mTouchStartY;
	int delaytime=1000;
	private float StartX;
	private float StartY;
	private float x;
	private float y;
	private Handler handler=new Handler();
	/**
	 * Set in onCreate from SFLAG: IsAc enables the area lookup, IsCmp the company line, IsDep the
	 * group and department lines, and IsZwp the position after the name.
	 */
	private boolean IsAc=true;
	private boolean IsCmp=true;
	private boolean IsDep=true;
	private boolean IsZwp=true;
	/**
	 * Number from the start intent; when an area is found, its name is appended before display.
	 */
	private String iNumber=null;
	private String iName=null;

	@Override
	public void onCreate(){
		super.onCreate();
		view = LayoutInflater.from(this).inflate(R.layout.floating_overlay, null);
		txName=(TextView)view.findViewById(R.id.floatName);
		String tags=AppConfig.getVal(this, "SFLAG");
		// SFLAG is read as a bit mask, and an empty value counts as 0x1f, which turns all four flags
		// on. For example, 12 sets IsCmp (4) and IsDep (8). Bit value 1 is not read here.
		int n=(tags.equals("")?0x1f:Integer.valueOf(tags));
		IsAc=((n&2)==2);
		IsCmp=((n&4)==4);
		IsDep=((n&8)==8);
		IsZwp=((n&16)==16);
		createView();
		// The task reposts itself, so it repeats every delaytime ms until onDestroy removes it.
		handler.postDelayed(task, delaytime);
	}


	@Override
	public void onStart(Intent intent,int startId){
		super.onStart(intent,startId);
		iNumber=intent.getStringExtra("iNumber");
		// An empty number skips every lookup and leaves the overlay text unchanged.
		int iNumLen=iNumber.length();
		if(iNumLen>0){
			try{
				AppDbTable db=new AppDbTable(this);
				Cursor rs;
				//号码中的单引号转义后再拼入SQL
				String sqlNumber=iNumber.replace("'", "''");
				// Numbers of at most 5 characters match only rows with ContInside=1, while longer
				// numbers match any row, on the mobile, short or work number.
				if(iNumLen<=5){
					rs=db.Query("select ContName,ContCompany,ContDep,ContPst,ContGroupName from ContactsList where ContInside=1 and (ContTel='"+sqlNumber+"' or ContShortTel='"+sqlNumber+"' or ContWorkTel='"+sqlNumber+"')");
				}else{
					rs=db.Query("select ContName,ContCompany,ContDep,ContPst,ContGroupName from ContactsList where ContTel='"+sqlNumber+"' or ContShortTel='"+sqlNumber+"' or ContWorkTel='"+sqlNumber+"'");
				}
				// Only the first matching row is used. For name N and position P with IsZwp on,
				// the text is "N,P", and non-empty group, department and company values each add a
				// line when their flag is on.
				if(rs.getCount()>0){
					rs.moveToFirst();
					if(!rs.isAfterLast()){
						iName=rs.getString(rs.getColumnIndex("ContName"));
						if(rs.getString(rs.getColumnIndex("ContPst")).equals("")==false&&IsZwp==true)
							iName+=","+rs.getString(rs.getColumnIndex("ContPst"));
						if(rs.getString(rs.getColumnIndex("ContGroupName")).equals("")==false&&IsDep==true)
							iName+="\n"+rs.getString(rs.getColumnIndex("ContGroupName"));
						if(rs.getString(rs.getColumnIndex("ContDep")).equals("")==false&&IsDep==true)
							iName+="\n"+rs.getString(rs.getColumnIndex("ContDep"));
						if(rs.getString(rs.getColumnIndex("ContCompany")).equals("")==false&&IsCmp==true)
							iName+="\n"+rs.getString(rs.getColumnIndex("ContCompany"));
					}
				}
				rs.close();
				rs=null;
				boolean isContinue=false;
				// The area lookup runs only for numbers longer than 5 characters. A leading 0 uses
				// the first 4 characters if the number has at least 12 characters, or else the
				// first 3. Any other number of 7 or more characters uses its first 7, so an
				// 11-character number looks up its 7-character prefix. isContinue records that a
				// cursor was opened.
				if(IsAc==true&&iNumLen>5){
					if(iNumber.startsWith("0")){
						if(iNumLen>=12){
							rs=db.Query("select * from AreaCode where ACCode='"+iNumber.substring(0, 4).replace("'", "''")+"' limit 1");
						}else{
							rs=db.Query("select * from AreaCode where ACCode='"+iNumber.substring(0, 3).replace("'", "''")+"' limit 1");
						}
						isContinue=true;
					}else{
						if(iNumLen>=7){
							isContinue=true;
							rs=db.Query("select * from AreaCode where ACCode='"+iNumber.substring(0,7).replace("'", "''")+"' limit 1");
						}
					}
					if(isContinue==true){
						if(rs.getCount()>0){
							rs.moveToFirst();
							iNumber+=" ["+rs.getString(rs.getColumnIndex("ACName"))+"]";
						}
						rs.close();
					}
				}
				db.close();
				// If a contact name was found, the name lines are shown with the number below
				// them; otherwise only the number, possibly with "[area]", is shown.
				txName.setText(iName);
				if(iName!=null&&iName.equals("")==false){
					txName.append("\n"+iNumber);
				}else{
					txName.setText(iNumber);
				}
			}catch(SQLException ex){
				stopMySelfServer();
			}
		}
	}


	private void createView(){
		// Records in the float_flag preferences that the overlay is shown; commit writes
		// synchronously.
		SharedPreferences shared = getSharedPreferences("float_flag",MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putInt("float", 1);
		edit.commit();

		wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		// The layout params object comes from the application object, so the changes below are
		// made on that shared instance.
		wmParams=((MOApplication)getApplication()).getMywmParams();
		// A phone-type window drawn above other apps; FLAG_NOT_FOCUSABLE leaves key input to the
		// window below.
		wmParams.type=LayoutParams.TYPE_PHONE;  //设置window type
		wmParams.flags|=LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity=Gravity.TOP|Gravity.LEFT;
		wmParams.x=0;
		wmParams.y=160;
		// Full display width, placed 160 px below the top-left corner.
		wmParams.width=wm.getDefaultDisplay().getWidth();
		wmParams.height=LayoutParams.WRAP_CONTENT;
		wmParams.format=PixelFormat.RGBA_8888;
		
		wmParams.alpha=0.86f;

		//添加View到窗口
		wm.addView(view, wmParams);
		view.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				x = event.getRawX();
				// Raw coordinates are screen-relative, so the status bar height is taken off y to
				// match the window's y origin.
				y = event.getRawY()-25;   //25是系统状态栏的高度
				Log.i("currP", "currX"+x+"====currY"+y);
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						state = MotionEvent.ACTION_DOWN;
						StartX = x;
						StartY = y;
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						Log.i("startP", "startX"+mTouchStartX+"====startY"+mTouchStartY);  
						break;
					case MotionEvent.ACTION_MOVE:
						state = MotionEvent.ACTION_MOVE;
						updateViewPosition();
						break;
					case MotionEvent.ACTION_UP:
						state = MotionEvent.ACTION_UP;
						updateViewPosition();
						// Releasing the finger resets the offsets and closes the overlay, so any
						// tap or drag ends the service.
						mTouchStartY=mTouchStartX=0;
						stopMySelfServer();
						break;
				}
				return true;
			}
		});
	}
	/**
	 * Stopping through an explicit intent for this class leads to onDestroy, which removes the
	 * view.
	 */
	private void stopMySelfServer(){
		Intent service=new Intent();
		service.setClass(this, FloatService.class);
		stopService(service);
	}

	/**
	 * The window origin is the raw finger position minus the offset recorded at ACTION_DOWN. For
	 * example, raw x 300 with a touch 40 px into the view gives x 260.
	 */
	private void updateViewPosition(){
        //更新浮动窗口位置参数
        wmParams.x=(int)( x-mTouchStartX);
        wmParams.y=(int)( y-mTouchStartY);  
        wm.updateViewLayout(view, wmParams);  //刷新显示
    }

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onDestroy(){
		// Callbacks are removed before the view, so the task cannot update a view that is no
		// longer attached.
		handler.removeCallbacks(task);
		Log.d("FloatService","onDestroy");
		wm.removeView(view);
		super.onDestroy();
	}

	private Runnable task=new Runnable(){
		public void run(){
			// The task reposts before it updates, so it keeps repeating until it is removed.
			handler.postDelayed(this, delaytime);
			wm.updateViewLayout(view, wmParams);
		}
	};
}
