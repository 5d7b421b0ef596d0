/*
 * Runs a sign-in screen that collects a note, up to nine photos, a place label and coordinates,
 * then posts them as one sign-in record. onCreate reads the launch extras and wires the buttons.
 * The upload click validates the input and calls QD, which builds the JSON payload and uploads it
 * on a worker thread. When the customized ID is "syj_zwtx", both screen start and submit first
 * fetch the server's sign-in time, and submit also range-checks that time with CCZSTime. Photos
 * come in through doSelectMultiPhoto or doTakePhoto and return through onActivityResult, which
 * updates photos and mSelectPaths and refreshes PhotoAdapter.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.kqgl.HttpUpload.UpBackInterface;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ntrsj.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignSecondActivity extends Activity {
	
	/**
	 * Filled from the "title" and "desc" extras and joined with a comma into the place label,
	 * whose text QD sends as qddd.
	 */
	private String titleIntent;
	private String descIntent;
	
	private TextView cancel;
	private GridView gridView;
	private TextView btnUpload;
	private ImageView photoBtn;
	private TextView place, time;
	private EditText bz;
	
    /**
     * Passed back to the selector as default_list so the earlier choice is preselected, and
     * counted by doTakePhoto against the nine-photo limit.
     */
    private ArrayList<String> mSelectPaths;      // 图片路径
    /**
     * Key under which the image selector's result intent carries the chosen paths.
     */
    public static final String EXTRA_RESULT="select_result";
	
	/**
	 * Sent by QD as qdzb_y; the longitude below is sent as qdzb_x.
	 */
	private String lantitudeIntent;//gps
    private String longtitudeIntent;//gps
	
	private PhotoDialog pd;
	
	PhotoAdapter pa;

	/**
	 * Sign-in time in "yyyy-MM-dd HH:mm:ss". It is set from the device clock in onCreate and
	 * replaced by the server's dkdate when that fetch succeeds.
	 */
	private String QDTime;
	/**
	 * Expected as "HH:mm" text, because CCZSTime splits each on ':' and parses both parts as
	 * integers.
	 */
	private String startTime;
	private String endTime;
	
	private String city;
	
	private AsyncHttpClient client = new AsyncHttpClient();
	
	private String imagePath = null;

	/**
	 * The grid adapter reads this list directly, so each change here is followed by
	 * notifyDataSetChanged.
	 */
	private List<String> photos = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_second);
		
		// Created before any result can arrive, so doTakePhoto's size check and the camera
		// branch's add have a list to work on.
		mSelectPaths = new ArrayList<String>();
		
		Intent intent = getIntent();
		titleIntent = intent.getStringExtra("title");
        descIntent = intent.getStringExtra("desc");
        lantitudeIntent = intent.getStringExtra("latitude");
        longtitudeIntent = intent.getStringExtra("lontitude");
        
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        
        city = getIntent().getStringExtra("city");
        
        // Device time as the default sign-in time, used whenever the server time is not fetched.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        QDTime = sdf.format(new Date());
        
        cancel = (TextView)findViewById(R.id.cancel);
        gridView = (GridView)findViewById(R.id.gridView);
        btnUpload = (TextView)findViewById(R.id.btnUpload);
        photoBtn = (ImageView)findViewById(R.id.photoBtn);
        
        cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat sdf = new  SimpleDateFormat("MM月dd日 HH:mm");
				String bztext = bz.getText().toString();
				// Trimming first means a note of only spaces is rejected too.
				if(TextUtils.isEmpty(bztext.trim())){
					ToastUtil.showMessage(SignSecondActivity.this, "请填写日志");
				}else if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID()) && photos.size() == 0){
					ToastUtil.showMessage(SignSecondActivity.this, "请添加照片");
				}else{
					// For this customized ID, the server time is fetched again at submit, so the
					// range check uses the moment of submission.
					if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
						//获取签到时间，判断是否在允许的范围内
						client.get(MyApp.getInstance().getQDAddress() + "dkqd_getDkqdsj.do",new AsyncHttpResponseHandler() {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					        	try {
					        		JSONObject jo = new JSONObject(new String(responseBody));
					        		
										QDTime = jo.getString("dkdate");
										if(!TextUtils.isEmpty(QDTime)){
											// Takes the time part and drops the seconds: "...
											// 08:30:15" splits to "08:30:15", and cutting the last
											// three characters leaves "08:30".
											String timeOfDay = QDTime.split(" ")[1];
				        					String hourMinute = timeOfDay.substring(0, timeOfDay.length() - 3);
				        					time.setText(hourMinute);
				        					// Outside the allowed window, only a toast is shown
				        					// and QD is not called.
				        					if(!CCZSTime(QDTime)){
												ToastUtil.showMessage(SignSecondActivity.this, "已超出规定时间");
											}else{
												QD();
											}
										}
				        			
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.showMessage(SignSecondActivity.this, "提交失败,请重试");
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable throwable) {
								
							}
						});
						
					}else{
						QD();
					}
				}
			}
		});
		time = (TextView)findViewById(cn.com.quarelor.word.R.id.time);
		place = (TextView)findViewById(R.id.place);
		// Shows the device's hour and minute until a server time, if any, replaces it.
		SimpleDateFormat sdfs = new SimpleDateFormat("HH:mm");
        time.setText(sdfs.format(new Date()));
        place.setText(titleIntent + "," + descIntent);
        
        bz = (EditText)findViewById(R.id.bz);
        
        photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pd = new PhotoDialog(SignSecondActivity.this, R.style.newdialog);
				pd.show();
				pd.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Only 1 or 2 lead anywhere; any other value, such as a dismiss without a
						// choice, starts nothing.
						int callType = pd.callType;
						// 1: pick from album, 2: take a photo
						if (callType == 1) {
							doSelectMultiPhoto();
						} else if (callType == 2) {
							doTakePhoto();
						}
					}
				});
				pd.show();
			}
		});
        
        pa = new PhotoAdapter();
        gridView.setAdapter(pa);
        
		// Fetches the server time at start only to display it; the range check happens at submit.
		if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
			client.get(MyApp.getInstance().getQDAddress() + "dkqd_getDkqdsj.do",new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
		        		JSONObject jo = new JSONObject(new String(responseBody));

			        		QDTime = jo.getString("dkdate");
			        		if(!TextUtils.isEmpty(QDTime)){
			        			String timeOfDay = QDTime.split(" ")[1];
			        			String hourMinute = timeOfDay.substring(0, timeOfDay.length() - 3);
		    					time.setText(hourMinute);
			        		}
		        			
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable throwable) {
					
				}
			});
			
		}
	}
	
	/**
	 * Maps screen state to request fields: user id and name, QDTime, place text, coordinates, city
	 * and the note. Each path in photos becomes a {"path", "type":"image"} entry in a separate
	 * array. The upload runs on a new thread, and both callbacks go through runOnUiThread before
	 * they toast or finish.
	 */
	public void QD(){
    	JSONObject jo = new JSONObject();
    	try {
			jo.put("qdrid", MyApp.getInstance().getAccount().getUserid());
			jo.put("qdrxm", MyApp.getInstance().getAccount().getName());
			jo.put("qdsj", QDTime);
			jo.put("qddd", place.getText().toString());
			jo.put("qdzb_y", lantitudeIntent);
			jo.put("city", city);
	        jo.put("qdzb_x", longtitudeIntent);
	        jo.put("bz", bz.getText().toString());
	        JSONArray ja = new JSONArray();
	        for (String str : photos) {
				JSONObject pho = new JSONObject();
				pho.put("path", str);
				pho.put("type", "image");
				ja.put(pho);
			}
    	    String url = MyApp.getInstance().getQDAddress() + "dkqd_saveDkqd.do";
    	    new Thread() {
    	    	public void run() {
    	    		super.run();
    	    		HttpUpload.upLoad(MyApp.getInstance().getQDAddress() + "dkqd_saveDkqd.do",jo,ja, new UpBackInterface() {
						
						@Override
						public void upSuccess(String result) {
			    	    	// Success closes the screen. Failure keeps it open with the input
			    	    	// intact so the user can try again.
			    	    	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(SignSecondActivity.this, "签到成功", Toast.LENGTH_SHORT).show();
				    	    		finish();
								}
							});
						}
						
						@Override
						public void upFailed(String result) {
			    	    	runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(SignSecondActivity.this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
    	    	}
    	    }.start();
    	    
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Opens the multi-image selector with no camera tile, at most nine picks and mode 1. Request
	 * code 3040 is the one onActivityResult handles as a selector result.
	 */
	protected void doSelectMultiPhoto() {
        int MAX_PHOTO_NUM = 9;
        boolean showCamera = false;
        int selectedMode = 1;
        Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", MAX_PHOTO_NUM);
        intent.putExtra("select_count_mode", selectedMode);
        if(mSelectPaths != null && mSelectPaths.size() > 0){
            intent.putExtra("default_list", mSelectPaths);
        }
        startActivityForResult(intent, 3040);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored, so backing out of the camera or the selector leaves the
        // lists unchanged.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 3040:
                    if (data != null) {
						mSelectPaths = data
                                .getStringArrayListExtra(EXTRA_RESULT);

                      // After the loop, imagePath holds the last non-null path in the returned
                      // selection.
                      for ( String p : mSelectPaths) {
                              if ( p!= null) {
                                     imagePath = p;
                                  if (p.endsWith(".gif")) {
                                  }
                              }
                     }
		    				// The selector returns the whole selection, so photos is replaced
		    				// rather than appended to.
		    				try {
		    					photos.clear();
		    				} catch (Exception e) {
		    				}
		    				photos.addAll(mSelectPaths);
							pa.notifyDataSetChanged();
                    }
                    break;
                case 3023: // take photo
                    // With EXTRA_OUTPUT set, the camera usually returns no data or no URI. That
                    // case adds the photo from tempImgPath.
                    if (data != null && data.getData() != null) {
                        Uri uri = data.getData();
                        // A result with drawFlag set keeps the URI string exactly as given.
                        boolean drawFlag = data.getBooleanExtra("drawFlag", false);
                        if (drawFlag) {
                            imagePath = uri.toString();
                        } else {
                            String leadingPath = "file:///";
                            if (uri == null) {
                                break;
                            }
                            if (uri.toString().startsWith(leadingPath)) {
                                imagePath = uri.toString().substring(leadingPath.length());
                            } else {
                                imagePath = getPath(uri);
                            }
                        }
                        // getPath can return null when the query has no rows, and that case adds
                        // nothing.
                        if (imagePath != null) {
                            photos.add(imagePath);
                            mSelectPaths.add(imagePath);
                            pa.notifyDataSetChanged();
                        }
                    } else {
                        // With no data, the photo is taken from the file that doTakePhoto gave the
                        // camera through EXTRA_OUTPUT.
                        imagePath = tempImgPath;
                        photos.add(imagePath);
        				mSelectPaths.add(imagePath);
        				pa.notifyDataSetChanged();
                        Log.e("YYL", "ChatActivity imagePath : " + imagePath);
                    }
                    // The MIME check runs after the path has been added, so a non-image shows the
                    // tip but stays in the list. Drawn results skip the tip.
                    String type = null;
                    if(imagePath != null){
                        type = Utils.getMIMEType(new File(imagePath));
                    }
                    if ((data == null || !data.getBooleanExtra("drawFlag", false))
                            && (type==null || !type.startsWith("image"))) {
                        ToastUtil.showMessage(SignSecondActivity.this, R.string.chose_img_tip);
                    }
                    break;
            }
        }
    }
    /**
     * Reads the DATA column of the first row for the URI. It throws a RuntimeException when the
     * query returns no cursor and returns null when there are no rows.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format("Could not resolve file name for url: %s",
                    uri.toString()));
        }
        String ret = null;
        if (cursor.moveToFirst()) {
            ret = cursor.getString(0);
        }
        System.out.println(cursor.getCount());
        cursor.close();
        return ret;
    }

	
	protected void doTakePhoto() {
        // The limit counts mSelectPaths, which holds both selected and camera photos.
        if(mSelectPaths.size() >= 9){
            ToastUtil.showMessage(SignSecondActivity.this, "最多可以添加9张图片");
            return;
        }
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Kept in a field because the camera result arrives later in onActivityResult, which reads
		// this path when no data comes back.
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			// The empty file is created before launch so its URI can be handed to the camera as
			// the output target.
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, 3023);
	}
	private String tempImgPath;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, finishes the screen; key-repeat events
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		    finish();
		    return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns true when either bound is empty, meaning there is no window. Otherwise it builds
	 * start and end calendars on today's date, set to the given hour and minute with zero seconds.
	 * For "syj_zwtx" it tests the server time parsed from the argument; for all others it tests
	 * the device's current time. Both ends count as inside: with start "08:00" and end "09:00", a
	 * time of exactly 09:00:00.000 passes.
	 */
	public boolean CCZSTime(String CCZSJTime){
		boolean isCCTime = false;
		if(TextUtils.isEmpty(startTime)){
			return isCCTime = true;
		}else if(TextUtils.isEmpty(endTime)){
			return isCCTime = true;
		}else{

			
			SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			
			Calendar calendarsj = Calendar.getInstance();
			Date date = new Date();
			calendarsj.setTime(date);

			// A bound with no ':' raises ArrayIndexOutOfBoundsException, and non-numeric parts
			// raise NumberFormatException.
			String[] startTest = startTime.split(":");
			Calendar startTimes = Calendar.getInstance();
			startTimes.set(Calendar.YEAR, calendarsj.get(Calendar.YEAR));
			startTimes.set(Calendar.MONTH, calendarsj.get(Calendar.MONTH));
			startTimes.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTest[0]));
			startTimes.set(Calendar.MINUTE, Integer.parseInt(startTest[1]));
			startTimes.set(Calendar.SECOND, 0);
			startTimes.set(Calendar.MILLISECOND, 0);
			
			
			String[] endTest = endTime.split(":");
			Calendar endTimes = Calendar.getInstance();
			endTimes.set(Calendar.YEAR, calendarsj.get(Calendar.YEAR));
			endTimes.set(Calendar.MONTH, calendarsj.get(Calendar.MONTH));
			endTimes.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTest[0]));
			endTimes.set(Calendar.MINUTE, Integer.parseInt(endTest[1]));
			endTimes.set(Calendar.SECOND, 0);
			endTimes.set(Calendar.MILLISECOND, 0);
			
			if("syj_zwtx".equals(MyApp.getInstance().getCustomizedID())){
				long ccTime = cn.com.quarelor.ldbook.tools.Utils.getDateTime(CCZSJTime);
				isCCTime = (ccTime >= startTimes.getTimeInMillis() && ccTime <= endTimes.getTimeInMillis());
			}else{
				isCCTime = (calendarsj.getTimeInMillis() >= startTimes.getTimeInMillis() && calendarsj.getTimeInMillis() <= endTimes.getTimeInMillis());
			}
			return isCCTime;
		}
	}
    /**
     * Caches the cell's ImageView on the recycled view, so findViewById runs only when a cell is
     * first inflated.
     */
    public static class ViewHolder {
        public ImageView imageView;
    }
    
	/**
	 * Shows the entries of photos in the grid; the position serves as the item id.
	 */
	class PhotoAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder ;
            // A new cell is inflated only when none is offered for recycling; otherwise the holder
            // comes back from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SignSecondActivity.this).inflate(R.layout.grid_photo, null);

                // init holderview
                holder = new ViewHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // The decoder may round this factor down to a power of two, which keeps thumbnails
            // small.
            options.inSampleSize=10;  //图片的大小设置为原来的十分之一  
            // If the file cannot be decoded, the result is null, which clears the cell's image.
            Bitmap bmp = BitmapFactory.decodeFile(photos.get(position), options);
            holder.imageView.setImageBitmap(bmp);
			return convertView;
		}
	}
	
}
