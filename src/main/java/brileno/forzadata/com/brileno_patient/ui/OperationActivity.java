/*
 * Shows a form for ordering an operation service and lets the user attach photos, each uploaded
 * before the order is sent. initData loads the services into a spinner, with a placeholder row at
 * position 0. initImageView fills the slot lists that initImage redraws from three shared values:
 * img_num, img_bitmaps (previews) and urls (uploaded addresses). Photos come back through
 * onActivityResult and are compressed and uploaded, and each upload callback updates those values
 * and redraws the slots. submit validates the form, posts it as JSON and, on success, shows a
 * popup that leads to OrderActivity.
 */
package brileno.forzadata.com.brileno_patient.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import brileno.forzadata.com.brileno_patient.R;
import brileno.forzadata.com.brileno_patient.adapter.OperationAdapter;
import brileno.forzadata.com.brileno_patient.domain.Services;
import brileno.forzadata.com.brileno_patient.utils.Constant;
import brileno.forzadata.com.brileno_patient.utils.DateUtil;
import brileno.forzadata.com.brileno_patient.utils.PhotoUtils;
import brileno.forzadata.com.brileno_patient.utils.UIHelper;
import brileno.forzadata.com.brileno_patient.utils.UploadFileUtils;
import brileno.forzadata.com.brileno_patient.utils.Utils;
import brileno.forzadata.com.brileno_patient.utils.VolleyHttp;
import brileno.forzadata.com.brileno_patient.utils.http.callback.ServicesCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.callback.VoidCallBack;
import brileno.forzadata.com.brileno_patient.utils.http.result.ServiceResult;
import brileno.forzadata.com.brileno_patient.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

public class OperationActivity extends KJActivity {

	@BindView(id = R.id.title_bar)
	private TitleBar titleBar;
	@BindView(id = R.id.spinner)
	private Spinner spinner;
	@BindView(id = R.id.hospital)
	private EditText hospital;
	@BindView(id = R.id.department)
	private EditText department;
	@BindView(id = R.id.name)
	private EditText name;
	@BindView(id = R.id.start_time, click = true)
	private TextView start_time;
	@BindView(id = R.id.end_time, click = true)
	private TextView end_time;
	@BindView(id = R.id.desc)
	private EditText desc;
	@BindView(id = R.id.submit)
	private Button submit;
	@BindView(id = R.id.layout)
	private LinearLayout layout;

	@BindView(id = R.id.img_1, click = true)
	private ImageView img_1;
	@BindView(id = R.id.img_2, click = true)
	private ImageView img_2;
	@BindView(id = R.id.img_3, click = true)
	private ImageView img_3;
	@BindView(id = R.id.img_4, click = true)
	private ImageView img_4;
	@BindView(id = R.id.img_5, click = true)
	private ImageView img_5;
	@BindView(id = R.id.img_6, click = true)
	private ImageView img_6;
	@BindView(id = R.id.img_7, click = true)
	private ImageView img_7;
	@BindView(id = R.id.img_8, click = true)
	private ImageView img_8;

	@BindView(id = R.id.delete_1, click = false)
	private ImageView delete_1;
	@BindView(id = R.id.delete_2, click = false)
	private ImageView delete_2;
	@BindView(id = R.id.delete_3, click = false)
	private ImageView delete_3;
	@BindView(id = R.id.delete_4, click = false)
	private ImageView delete_4;
	@BindView(id = R.id.delete_5, click = false)
	private ImageView delete_5;
	@BindView(id = R.id.delete_6, click = false)
	private ImageView delete_6;
	@BindView(id = R.id.delete_7, click = false)
	private ImageView delete_7;
	@BindView(id = R.id.delete_8, click = false)
	private ImageView delete_8;

	/**
	 * imgs and deletes are index-aligned: slot i uses imgs.get(i) for the photo or a control tile
	 * and deletes.get(i) for its delete badge.
	 */
	private List<ImageView> imgs = new ArrayList<>();
	private List<ImageView> deletes = new ArrayList<>();
	/**
	 * Number of uploaded photos, always reset to urls.size(), and also the index of the next free
	 * slot.
	 */
	private int img_num = 0;
	/**
	 * Delete mode, flipped by the delete tile; while on, tapping a filled slot asks to remove that
	 * photo.
	 */
	private boolean isDelete = false;
	private List<String> urls = new ArrayList<>();
	/**
	 * -1 means no photo is waiting for delete confirmation.
	 */
	private int delete_num = -1;
	private List<Bitmap> img_bitmaps = new ArrayList<>();
	/**
	 * Both are overwritten by every photo result; an upload failure callback removes whichever
	 * compressedBitmap the field holds when it runs.
	 */
	private Bitmap bitmap, compressedBitmap;
	private byte[] imageBytes;
	/**
	 * Kept so confirmDeleteListener can cancel the confirmation dialog it answers.
	 */
	private Dialog dialog;
	/** 照相使用的常量 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/** 相册选择图片 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 截取图片使用的常量 */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The name is computed once per activity instance, so every camera shot in this screen is
	 * written to the same file.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory()
			+ "/brileno_patient", PhotoUtils.getPhotoFileName());
	private PopupWindow popup;
	private OperationAdapter adapter;

	/**
	 * Index-aligned with the spinner positions, with position 0 being the placeholder added in
	 * initData.
	 */
	private List<Services> datas = new ArrayList<>();
	/**
	 * 0 is what submit treats as no service chosen.
	 */
	private int serviceId = 0;
	private boolean isSuccess = false;

	@Override
	public void setRootView() {
		setContentView(R.layout.brileno_operation);
	}

	@Override
	public void initData() {
		super.initData();
		Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
				getString(R.string.send_request), true);
		VolleyHttp.getInstance().get(Constant.SERVICES + 1,
				new ServicesCallBack() {
					@Override
					public void onSuccess(ServiceResult entity) {
						// datas is replaced by the server list, which the spinner listener then
						// indexes by position.
						datas = entity.getServices();
						Services services = new Services();
						services.setName(getString(R.string.empty_operation));
						// A placeholder row is put at position 0. submit rejects serviceId == 0 and
						// shows this same empty_operation text.
						datas.add(0, services);
						adapter = new OperationAdapter(aty, datas);
						spinner.setAdapter(adapter);
					}

					@Override
					public void onFailed(String message) {
						ViewInject.toast(aty, message);
					}
				});
	}

	@Override
	public void initWidget() {
		super.initWidget();

		initTitle();

		// Tapping the background moves focus to the layout and hides the keyboard for all four
		// text fields; returning false leaves the touch unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				layout.setFocusable(true);
				layout.setFocusableInTouchMode(true);
				layout.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(desc.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(hospital.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(department.getWindowToken(), 0);
				return false;
			}
		});

		setListener();

		initImageView();
	}

	/**
	 * Both lists must be filled before initImage runs, because it indexes them up to img_num + 1.
	 */
	private void initImageView() {
		imgs.add(img_1);
		imgs.add(img_2);
		imgs.add(img_3);
		imgs.add(img_4);
		imgs.add(img_5);
		imgs.add(img_6);
		imgs.add(img_7);
		imgs.add(img_8);

		deletes.add(delete_1);
		deletes.add(delete_2);
		deletes.add(delete_3);
		deletes.add(delete_4);
		deletes.add(delete_5);
		deletes.add(delete_6);
		deletes.add(delete_7);
		deletes.add(delete_8);

		initImage();
	}

	/** 初始化图片显示 */
	private void initImage() {
		// Redraws every slot from img_num: filled slots show their bitmaps, the next slot gets the
		// add tile and the one after gets the delete-mode tile. For example, with img_num = 3,
		// slots 0–2 show photos, slot 3 adds and slot 4 toggles delete mode.
		for (int i = 0; i < deletes.size(); i++) {
			deletes.get(i).setVisibility(View.GONE);
		}

		if (isDelete) {
			for (int i = 0; i < img_num; i++) {
				deletes.get(i).setVisibility(View.VISIBLE);
			}
		}

		// Every slot is hidden and cleared first, so slots left over from a longer list disappear
		// after a delete.
		for (int i = 0; i < imgs.size(); i++) {
			imgs.get(i).setVisibility(View.GONE);
			imgs.get(i).setImageBitmap(null);
		}

		for (int i = 0; i < img_num; i++) {
			imgs.get(i).setVisibility(View.VISIBLE);
			imgs.get(i).setImageBitmap(img_bitmaps.get(i));
			// The loop index is copied into a final local so each listener remembers its own slot.
			final int finalI = i;
			imgs.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isDelete) {
						delete_num = finalI;
						dialog = UIHelper.create().getCommonDialogView(aty,
								"确认删除该照片？", confirmDeleteListener);
					}
				}
			});
		}

		// With no photos, only the add tile is shown; there is no delete tile.
		if (img_num == 0) {
			imgs.get(0).setVisibility(View.VISIBLE);
			imgs.get(0).setBackground(
					getResources().getDrawable(R.drawable.selector_license_pic));
			imgs.get(0).setOnClickListener(addListener);
		} else {
			// With seven photos, the last slot (index 7) becomes the delete tile and no add tile
			// is shown, so this screen adds at most seven photos.
			if (img_num == 7) {
				imgs.get(7).setVisibility(View.VISIBLE);
				imgs.get(7).setBackground(
						getResources().getDrawable(R.drawable.delete));
				imgs.get(7).setOnClickListener(deleteListener);
			} else {
				imgs.get(img_num).setVisibility(View.VISIBLE);
				imgs.get(img_num + 1).setVisibility(View.VISIBLE);
				imgs.get(img_num).setBackground(
						getResources().getDrawable(R.drawable.selector_license_pic));
				imgs.get(img_num).setOnClickListener(addListener);
				imgs.get(img_num + 1).setBackground(
						getResources().getDrawable(R.drawable.delete));
				imgs.get(img_num + 1).setOnClickListener(deleteListener);
			}
		}
	}

	View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A photo still uploading is in img_bitmaps but not yet in urls; the next one waits for
			// it, so the lists stay paired and the slots within eight.
			if (img_bitmaps.size() > urls.size()) {
				ViewInject.toast(aty, "图片上传中，请稍候");
			} else {
				// Opens the camera or gallery picker; the result arrives in onActivityResult under
				// one of the two request codes.
				PhotoUtils.getPhoto(aty, PHOTO_REQUEST_TAKEPHOTO, PHOTO_REQUEST_GALLERY, tempFile);
			}
		}
	};

	/**
	 * Removes the same index from urls and img_bitmaps so they stay paired. For example, deleting
	 * index 1 of three photos leaves two and img_num = 2. isDelete stays on, so the redraw keeps
	 * the badges visible.
	 */
	View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dialog.cancel();
			if (delete_num != -1) {
				urls.remove(delete_num);
				img_bitmaps.remove(delete_num);
				img_num = urls.size();
				delete_num = -1;
			}
			initImage();
		}
	};

	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the badges of filled slots are toggled; the slots themselves are not redrawn.
			isDelete = !isDelete;
			if (isDelete) {
				for (int i = 0; i < img_num; i++) {
					deletes.get(i).setVisibility(View.VISIBLE);
				}
			} else {
				for (int i = 0; i < img_num; i++) {
					deletes.get(i).setVisibility(View.GONE);
				}
			}
		}
	};

	private void setListener() {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The position indexes datas directly; picking the placeholder at position 0 reads
				// the placeholder's id.
				serviceId = datas.get(i).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker opens at the date already shown in start_time.
				ViewInject.create().getDateDialog(
						start_time.getText().toString(), "", start_time, false);
			}
		});

		end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 默认结束时间为当前日期之后 14 天
				long ts = Utils.getTimestamp(DateUtil.getCurrentDate())
						+ 1209600000L;
				Date date = new Date(ts);
				String time = DateUtil.fortmat2yyyy_MM_dd(date);
				ViewInject.create().getDateDialog(time, "", end_time, false);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Blocks a second order after a successful one; while a request is in flight the
				// progress dialog that submit opens stands over the button.
				if (isSuccess) {
					ViewInject.toast(aty, "已成功下单，请勿重复下单");
				} else {
					submit();
				}
			}
		});
	}

	/**
	 * Reads the fields and joins the photo URLs, then checks the fields in order; the first failed
	 * check shows a toast and nothing is sent.
	 */
	private void submit() {
		String nameStr = name.getText().toString();
		String hospitalStr = hospital.getText().toString();
		String departmentStr = department.getText().toString();
		String start_time_str = start_time.getText().toString();
		String end_time_str = end_time.getText().toString();
		String descStr = desc.getText().toString();

		// The URLs are joined with commas, for example [a, b, c] becomes "a,b,c"; with no photos
		// the value stays empty.
		String img_url = "";
		for (int i = 0; i < urls.size(); i++) {
			if (i == 0) {
				img_url = urls.get(i);
			} else {
				img_url = img_url + "," + urls.get(i);
			}
		}

		if (StringUtils.isEmpty(nameStr)) {
			ViewInject.toast(aty, "请填写医生姓名");
		} else if (StringUtils.isEmpty(hospitalStr)) {
			ViewInject.toast(aty, "请填写医院");
		} else if (serviceId == 0) {
			ViewInject.toast(aty, getString(R.string.empty_operation));
		} else if (StringUtils.isEmpty(start_time_str)) {
			ViewInject.toast(aty, "请选择预约时间");
		} else if (StringUtils.isEmpty(end_time_str)) {
			ViewInject.toast(aty, "请选择预约时间");
		} else {
			JSONObject value = new JSONObject();
			try {
				value.put("department", departmentStr);
				value.put("description", descStr);
				value.put("doctorName", nameStr);
				// Both dates are sent as timestamps converted by Utils.getTimestamp from the text
				// the date pickers set.
				value.put("endTime", Utils.getTimestamp(end_time_str));
				value.put("hospital", hospitalStr);
				value.put("serviceId", serviceId);
				value.put("startTime", Utils.getTimestamp(start_time_str));
				value.put("urls", img_url);
			} catch (JSONException e) {
				// A JSON error is only printed, and the request is still posted with the fields
				// put so far.
				e.printStackTrace();
			}
			Constant.PROGRESS_DIALOG = ViewInject.showProgressDialog(aty,
					getString(R.string.send_request), true);
			VolleyHttp.getInstance().postJson(Constant.SURGEON_ORDER, value,
					new VoidCallBack() {
						@Override
						public void onSuccess(Void entity) {
							// Only a successful response sets the flag; after a failure the user
							// can submit again.
							isSuccess = true;
							initPopupWindow();
						}

						@Override
						public void onFailed(String message) {
							ViewInject.toast(message);
						}
					});
		}
	}

	/**
	 * Shows a full-screen success popup. Its close icon dismisses the popup and leaves delete
	 * mode; its button opens OrderActivity with status 9 in the bundle.
	 */
	private void initPopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.brileno_pop_success, null, false);
		ImageView finish = (ImageView) popupWindow_view.findViewById(R.id.finish);
		Button button = (Button) popupWindow_view.findViewById(R.id.button);
		popup = ViewInject.create().createWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				R.color.light_bg);
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
				// The image slots are redrawn only when delete mode was on, to hide its badges.
				if (isDelete) {
					isDelete = false;
					initImage();
				}
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putInt("status", 9);
				skipActivity(aty, OrderActivity.class, bundle);
			}
		});
	}

	private void initTitle() {
		titleBar.setMode(TitleBar.TitleBarMode.LEFT_BUTTON);
		titleBar.setTitle(getString(R.string.operation));
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The title bar's back button closes this screen.
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO: // 当选择拍照时调用
				// A cancelled camera leaves tempFile as an earlier shot wrote it: nothing is added.
				if (resultCode != RESULT_OK) {
					return;
				}
				//如果该文件不存在,提示界面
				if (!tempFile.exists()) {
					ViewInject.toast(getString(R.string.img_not_exsit));
					return;
				}
				// The rotation is read from the saved file's path and applied to the decoded
				// bitmap before compression.
				String imgPath = PhotoUtils.getRealPathFromURI(aty, Uri.fromFile(tempFile));
				int degree = PhotoUtils.readPictureDegree(imgPath);
				bitmap = PhotoUtils.decodeUriAsBitmap(aty, Uri.fromFile(tempFile));
				bitmap = PhotoUtils.rotaingImageView(degree, bitmap);
				//拍照图片压缩
				compressedBitmap = PhotoUtils.compressImage(bitmap);
				//上传图片前初始化图片字节数组
				imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);

				// The preview appears in slot img_num right away; img_num itself advances only
				// when the upload succeeds.
				imgs.get(img_num).setImageBitmap(compressedBitmap);
				img_bitmaps.add(compressedBitmap);

				// The upload is asynchronous. On success, the URL is appended and img_num follows
				// urls.size(); delete mode is also switched off before the redraw.
				UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
					@Override
					public void uploadSuccess(String url) {
						urls.add(url);
						img_num = urls.size();
						isDelete = false;
						initImage();
					}

					@Override
					public void uploadFailure(String message) {
						// The preview leaves img_bitmaps and its slot.
						img_bitmaps.remove(compressedBitmap);
						initImage();
						ViewInject.toast(message);
					}
				});
				break;
			case PHOTO_REQUEST_GALLERY: // 当选择从本地获取图片时
				// 做非空判断
				if (data != null) {
					bitmap = PhotoUtils.decodeUriAsBitmap(aty, data.getData());
					//相册图片压缩
					compressedBitmap = PhotoUtils.compressImage(bitmap);
					//上传图片前初始化图片字节数组
					imageBytes = PhotoUtils.Bitmap2Bytes(compressedBitmap);

					// As with the camera path, the preview is shown and queued in img_bitmaps
					// before its URL exists.
					imgs.get(img_num).setImageBitmap(compressedBitmap);
					img_bitmaps.add(compressedBitmap);

					UploadFileUtils.uploadFile(imageBytes, new UploadFileUtils.UploadFileCallBack() {
						@Override
						public void uploadSuccess(String url) {
							urls.add(url);
							img_num = urls.size();
							isDelete = false;
							initImage();
						}

						@Override
						public void uploadFailure(String message) {
							// The preview leaves img_bitmaps and its slot.
							img_bitmaps.remove(compressedBitmap);
							initImage();
							ViewInject.toast(message);
						}
					});
				}
				break;
		}

	}
}
