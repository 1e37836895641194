/*
 * Shows one service item fetched by id, lets the user attach files from the camera or a file
 * chooser, and submits a KF5 request with a remark and the attachment tokens. onCreate reads the
 * Id extra, asks NetHelper for the item and wires the buttons, and serviceItemHandler fills the
 * text views when the reply comes. Attachment views are kept both in the ExFlowLayout, always
 * inserted before its last child, and in attachmentsList. Each new one becomes lastAttachment, and
 * the source dialog, onActivityResult and the upload handler then tag it with a token or remove
 * it. On success the new ticket id goes back to the caller as the OrderId result.
 */
package info.mivirel.kcdhrss.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kf5.support.model.Attachment;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.controls.ExFlowLayout;
import info.mivirel.kcdhrss.dialogs.FileFromDialog;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.models.KF5RequestInfo;
import info.mivirel.kcdhrss.models.OrderAttachmentInfo;
import info.mivirel.kcdhrss.models.ServiceItemInfo;
import info.mivirel.kcdhrss.net.GetKF5RequestResponseInfo;
import info.mivirel.kcdhrss.net.GetServiceItemResponseInfo;
import info.mivirel.kcdhrss.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ServiceItemActivity extends BaseActivity {
    private ImageButton btnBack;
    /**
     * Stays null until serviceItemHandler gets an item; the consult and submit clicks both read
     * it.
     */
    private ServiceItemInfo curServiceItemInfo;

    private LinearLayout btnNewConsult;
    private TextView txtTitle;
    private TextView txtDescription;
    private TextView txtPrice;
    private TextView txtPriceUnit;

    private LinearLayout rowPrice;
    private ImageView rowPriceLine;

    private LinearLayout btnAddAttachment;
    private EditText txtRemark;
    private LinearLayout btnSubmit;
    private ExFlowLayout attachments;
    /**
     * Attachment item views in the order they were added; submit reads each view's tag from this
     * list, not from the layout.
     */
    private List<View> attachmentsList = new ArrayList<View>();
    /**
     * Entries are matched by file name against a removed view's tag in onRemoveAttachmentClick.
     */
    private LinkedList<OrderAttachmentInfo> attachmentValues = new LinkedList<OrderAttachmentInfo>();
    private LoadingDialog loadingDialog;

    /**
     * Zero means no Id extra was given, and onCreate then closes the screen.
     */
    private int curServiceId = 0;

    /**
     * Runs with the server reply to GetServiceItem. If the request failed or the reply has no item,
     * the screen closes.
     * Init runs only after curServiceItemInfo is set, because its click handler reads the item.
     */
    Handler serviceItemHandler = new Handler() {
        public void handleMessage(Message msg) {
            String json = (String) msg.obj;
            GetServiceItemResponseInfo data = JSONHelper.parseObject(json, GetServiceItemResponseInfo.class);
            // A null parse result is handled the same way as a reply that carries no item.
            curServiceItemInfo = data == null ? null : data.getData();
            if (curServiceItemInfo == null) {
                Toast.makeText(getBaseContext(), "服务项目不存在！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                txtTitle.setText(curServiceItemInfo.getTitle());
                txtDescription.setText(curServiceItemInfo.getDescription());
                txtPrice.setText(AppConfig.intFormat.format(curServiceItemInfo.getPrice()));
                // A price of zero hides both the price row and its divider line; any other price
                // shows them, with the number formatted by AppConfig.intFormat.
                if (curServiceItemInfo.getPrice() == 0) {
                    rowPrice.setVisibility(View.GONE);
                    rowPriceLine.setVisibility(View.GONE);
                } else {
                    rowPrice.setVisibility(View.VISIBLE);
                    rowPriceLine.setVisibility(View.VISIBLE);
                }
                Init();
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Runs once the item has loaded, so until then a tap on the consult button does nothing; the
     * click passes the item's consult type and experts to ConsultsActivity.
     */
    private void Init() {
        btnNewConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), ConsultsActivity.class);
                intent.putExtra("Type", curServiceItemInfo.getConsultType());
                intent.putExtra("Experts", curServiceItemInfo.getExperts());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_item);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPriceUnit = (TextView) findViewById(R.id.txtPriceUnit);
        rowPrice = (LinearLayout) findViewById(R.id.rowPrice);
        rowPriceLine = (ImageView) findViewById(R.id.rowPriceLine);

        Intent intent = getIntent();
        if (intent != null) {
            curServiceId = intent.getIntExtra("Id", 0);
        }

        // With no valid id, no request is sent and none of the views below get listeners.
        if (curServiceId == 0) {
            Toast.makeText(getBaseContext(), "服务项目不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The reply is handled by serviceItemHandler on this thread's looper, so it is processed
        // only after onCreate has finished wiring the views below.
        NetHelper.GetServiceItem(curServiceId, serviceItemHandler, 1);

        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAddAttachment = (LinearLayout) findViewById(R.id.btnAddAttachment);
        txtRemark = (EditText) findViewById(R.id.txtRemark);
        btnSubmit = (LinearLayout) findViewById(R.id.btnSubmit);

        btnNewConsult = (LinearLayout) findViewById(R.id.btnNewConsult);

        attachments = (ExFlowLayout) findViewById(R.id.attachments);
        attachments.setOnLongClickListener(onAttachmentsLongClick);
        // A tap on empty space in the flow layout leaves remove mode by hiding every close button.
        attachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndAttachmentsRemoveable();
            }
        });

        // The last child of the flow layout is kept; attachment views are always inserted just
        // before it.
        for (int i = 0; i < attachments.getChildCount() - 1; i++) {
            attachments.removeViewAt(i);
        }

        // Views already held in attachmentsList are put back, each before the kept last child.
        if (attachmentsList.size() > 0) {
            for (View view : attachmentsList) {
                attachments.addView(view, attachments.getChildCount() - 1);
                attachments.setVisibility(View.VISIBLE);
            }
        }
        // A placeholder item is added first, then the source dialog asks where the file comes
        // from; any shown close buttons are hidden.
        btnAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrepareAddAttachemnt();
                EndAttachmentsRemoveable();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the item has loaded sends nothing.
                if (curServiceItemInfo == null) {
                    return;
                }
                showLoadingDialog();

                // An empty remark is sent when the field has no text.
                String remark = "";
                if (txtRemark.getText() != null) {
                    remark = txtRemark.getText().toString();
                }

                // Each attachment view's tag holds the upload token set in onActivityResult. A
                // view whose upload has not answered yet has no tag and is not sent.
                LinkedList<String> attachments = new LinkedList<String>();
                for (View view : attachmentsList) {
                    if (view.getTag() != null) {
                        attachments.add("" + view.getTag());
                    }
                }
                // On success this opens the ticket detail, returns the ticket id to the caller as
                // OrderId with RESULT_OK and closes; on failure the screen stays open. The loading
                // dialog is closed in both cases.
                Handler kf5RequestAdded = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String json = "" + msg.obj;
                        Log.d("KF5", json);
                        GetKF5RequestResponseInfo data = JSONHelper.parseObject(json, GetKF5RequestResponseInfo.class);
                        if (data != null && data.getRequest() != null) {
                            KF5RequestInfo request = data.getRequest();
                            Toast.makeText(getBaseContext(), "提交成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getBaseContext(), ServiceDetailActivity.class);
                            intent.putExtra("TicketId", request.getId());
                            startActivity(intent);
                            setResult(RESULT_OK, new Intent().putExtra("OrderId", request.getId()));
                            finish();
                        } else {
                            Toast.makeText(getBaseContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                        }

                        closeLoadingDialog();
                        super.handleMessage(msg);
                    }
                };
                // curServiceItemInfo is non-null here (checked at the top of onClick). The
                // category and status are fixed strings sent with every request.
                NetHelper.KF5RequestAdd(curServiceItemInfo.getTitle() + "", remark, "代办服务", curServiceItemInfo.getExperts(), curServiceItemInfo.getPrice(), "待确认", curServiceItemInfo.getId(), attachments, App.current.CurrentKF5User, kf5RequestAdded, 1);
            }
        });
    }

    /**
     * Shared by the flow layout and every attachment view; returning true consumes the long press
     * so no click follows it.
     */
    private View.OnLongClickListener onAttachmentsLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            BeginAttachmentsRemoveable();
            return true;
        }
    };

    /**
     * The loop stops one short of the child count so the last child of the flow layout, which is
     * not an attachment, is skipped; children without a btnClose view are ignored.
     */
    private void BeginAttachmentsRemoveable() {
        for (int i = 0; i < attachments.getChildCount() - 1; i++) {
            View view = attachments.getChildAt(i);
            View viewBtn = view.findViewById(R.id.btnClose);
            if (viewBtn != null) {
                viewBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the close buttons over the same range that BeginAttachmentsRemoveable shows them.
     */
    private void EndAttachmentsRemoveable() {
        for (int i = 0; i < attachments.getChildCount() - 1; i++) {
            View view = attachments.getChildAt(i);
            View viewBtn = view.findViewById(R.id.btnClose);
            if (viewBtn != null) {
                viewBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A tap opens ViewImageActivity only while the close button is hidden, so in remove mode a tap
     * just leaves that mode.
     */
    private View.OnClickListener onAttachmentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View viewBtn = v.findViewById(R.id.btnClose);
            if (viewBtn.getVisibility() == View.GONE) {
                Intent intent = new Intent(getBaseContext(), ViewImageActivity.class);
                startActivity(intent);
            }
            EndAttachmentsRemoveable();
        }
    };

    private View.OnClickListener onRemoveAttachmentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close button sits directly inside the attachment view, whose tag is the key; an
            // untagged view gives the key "null". The loop runs backwards so removing entry n does
            // not shift entries still to be checked, and every match is removed.
            View view = (View) v.getParent();
            String key = view.getTag() + "";
            for (int n = attachmentValues.size() - 1; n >= 0; n--) {
                OrderAttachmentInfo info = attachmentValues.get(n);
                if (key.equals(info.getFileName())) {
                    attachmentValues.remove(n);
                }
            }
            RemoveAttachment(view);
        }
    };

    private void PrepareAddAttachemnt() {
        // The placeholder is shown and recorded before any file is chosen; later steps tag it or
        // remove it through lastAttachment.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.attachment_item, null);
        view.setClickable(true);
        view.setFocusable(true);
        ImageView btnClose = (ImageView) view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(onRemoveAttachmentClick);
        view.setOnClickListener(onAttachmentClick);
        view.setOnLongClickListener(onAttachmentsLongClick);
        attachments.addView(view, attachments.getChildCount() - 1);
        attachmentsList.add(view);
        attachments.setVisibility(View.VISIBLE);

        lastAttachment = view;
        SelectFile(view, "添加附件");
    }

    /**
     * Null is ignored, so calls after lastAttachment has been cleared do nothing; lastAttachment
     * is cleared even when a different view is removed.
     */
    private void RemoveAttachment(View view) {
        if (view != null) {
            attachments.removeView(view);
            attachmentsList.remove(view);
            lastAttachment = null;
        }
    }

    /**
     * Camera shots are written to this one cache file and read back from it in onActivityResult,
     * so each capture replaces the one before.
     */
    final Uri cameraTempUrl = Uri.fromFile(new File(AppConfig.CacheDir + "/CameraTemp.png"));
    /**
     * These are both the choices FileFromDialog hands to back() and the request codes for the
     * results; any other choice is treated as a cancel.
     */
    final int FromCamera = 0X01;
    final int FromLocal = 0X03;

    private static int tempViewId = 0;

    private View lastAttachment = null;

    /**
     * The source code is used as the request code so onActivityResult can tell a chooser result
     * from a camera result.
     */
    private void showChooser(int from) {
        // Use the GET_CONTENT intent from the utility class
        Intent target = FileUtils.createGetContentIntent();
        // Create the chooser Intent
        Intent intent = Intent.createChooser(
                target, "选择文件");
        try {
            startActivityForResult(intent, from);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * The loading dialog is shown under the source dialog; cancelling, or any choice other than
     * camera or local file, removes the placeholder and closes it again.
     */
    private void SelectFile(View v, String title) {
        tempViewId = v.getId();
        showLoadingDialog();
        FileFromDialog.DialogInfo info = new FileFromDialog.DialogInfo(title);
        FileFromDialog.OnDialogListener listener = new FileFromDialog.OnDialogListener() {
            @Override
            public void back(int from) {
                switch (from) {
                    case FromCamera: {
                        // The camera app writes the full image to cameraTempUrl rather than
                        // returning it in the result intent.
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraTempUrl);
                        startActivityForResult(intent, from);
                        break;
                    }
                    case FromLocal: {
                        showChooser(from);
                        break;
                    }
                    default: {
                        RemoveAttachment(lastAttachment);
                        closeLoadingDialog();
                        break;
                    }
                }
            }
        };
        FileFromDialog dialog = new FileFromDialog(this, info, listener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                RemoveAttachment(lastAttachment);
                closeLoadingDialog();
            }
        });
        dialog.show();
    }

    private Bitmap realBmp = null;

    /**
     * Reads the stream twice: first with inJustDecodeBounds to get only the size, then again to
     * decode with a power-of-two sample size. Returns null when the size cannot be read. For a
     * 1000x600 image and a size of 300, 1000 / 300 is 3 in integer division and the sample size
     * becomes 2.
     */
    public Bitmap getThumbnail(Uri uri, int THUMBNAIL_SIZE) throws FileNotFoundException, IOException {

        InputStream input = this.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        // Scale by the longer side
        int originalSize = (originalHeight > originalWidth) ? originalHeight : originalWidth;
        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

        //Image loading Configuration
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return bitmap;
    }

    /**
     * Rounds the ratio down to a power of two for inSampleSize: 3.0 gives 2, 5.9 gives 4, and
     * anything below 1 gives highestOneBit(0), which is 0 and is turned into 1.
     */
    private int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Returns the content type reported by a connection to the given URL.
     */
    public static String getMimeType(String url) throws IOException, MalformedURLException {
        String type = null;
        URL u = new URL(url);
        URLConnection uc = u.openConnection();
        type = uc.getContentType();
        return type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog opened in SelectFile is closed first, whatever the result.
        closeLoadingDialog();

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case FromCamera: {
                    Log.d("Image From: ", "Camera");
                    uri = cameraTempUrl;
                    break;
                }
                case FromLocal: {
                    Log.d("Image From: ", "Gallery");
                    // A chooser result carries the picked content URI in the intent data.
                    uri = data.getData();
                    break;
                }
            }
            if (uri == null) {
                return;
            }
            try {
                // FileUtils turns the content URI into a file path, which is what the upload
                // takes; any exception from here on drops the placeholder.
                String path = FileUtils.getPath(getBaseContext(), uri);
                File file = new File(path);
                long fileLength = file.length();
                String fileMimeType = FileUtils.getMimeType(file);
                showLoadingDialog();

                // The token from the reply is stored on the item this upload was started for, and
                // a failed upload drops that item. Submit later reads that tag.
                final View attachmentView = lastAttachment;
                NetHelper.KF5AttachmentUpload(path, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        Attachment attachment = (Attachment) msg.obj;
                        if (attachment == null) {
                            RemoveAttachment(attachmentView);
                        } else {
                            attachmentView.setTag(attachment.getToken());
                        }
                        closeLoadingDialog();
                    }
                }, 1);
            } catch (Exception e) {
                e.printStackTrace();
                RemoveAttachment(lastAttachment);
                closeLoadingDialog();
            }
        } else {
            // A cancelled camera or chooser drops the placeholder.
            RemoveAttachment(lastAttachment);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The dialog is built once and reused, so a tip given on a later call is ignored; showing it
     * while it is already visible does nothing, and the back button can dismiss it.
     */
    public void showLoadingDialog(String tip) {
        if (loadingDialog == null) {
            if (tip == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog = new LoadingDialog(this, tip);
            }
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been built or it is already hidden.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
