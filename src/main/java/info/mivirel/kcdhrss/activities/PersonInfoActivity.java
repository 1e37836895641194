/*
 * Edits one person record, either a new one or one being changed, through a form of text fields, a
 * census-type radio group, two province/city spinner pairs and three ID-card picture slots.
 * onCreate takes the record from a JSON intent extra or fetches it by user id, then calls Init,
 * which binds the views, fills them and wires the save button and picture pickers. Tapping a
 * picture opens a camera/gallery chooser; the chosen image is downsampled, uploaded, and its
 * returned URL is kept in a view tag that UpdateUserInfo later copies into the record. Saving
 * validates the form into curPersonInfo and sends it as JSON to the add or edit request, depending
 * on CurMode.
 */
package info.mivirel.kcdhrss.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import info.mivirel.kcdhrss.App;
import info.mivirel.kcdhrss.R;
import info.mivirel.kcdhrss.adapters.SpinnerAdapter;
import info.mivirel.kcdhrss.configs.AppConfig;
import info.mivirel.kcdhrss.dialogs.ImageFromDialog;
import info.mivirel.kcdhrss.dialogs.LoadingDialog;
import info.mivirel.kcdhrss.helpers.JSONHelper;
import info.mivirel.kcdhrss.helpers.NetHelper;
import info.mivirel.kcdhrss.helpers.RSAHelper;
import info.mivirel.kcdhrss.helpers.ReHelper;
import info.mivirel.kcdhrss.models.PersonInfo;
import info.mivirel.kcdhrss.net.GetUserPersonsResponseInfo;
import info.mivirel.kcdhrss.net.HttpResponseInfo;
import info.mivirel.kcdhrss.utils.Areas;
import info.mivirel.kcdhrss.utils.AsyncBitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedList;

/**
 * The activity owns one PersonInfo (curPersonInfo), shared by Init, UpdateUserInfo and the picture
 * upload naming; the loading dialog spans the time from opening the image chooser until the upload
 * handler answers.
 */
public class PersonInfoActivity extends BaseActivity {
    /**
     * Holds AddMode or EditMode; the save button's switch only sends a request for these two
     * values, so any other value makes save do nothing after validation.
     */
    private int CurMode = 1;
    public static final int AddMode = 1;
    public static final int EditMode = 2;
    private PersonInfo curPersonInfo = null;

    private ImageButton btnBack;
    private ImageButton btnSave;

    private EditText name;
    private EditText cardId;
    private EditText mobile;
    private EditText email;
    private RadioGroup censusType;
    private Spinner hkprovince;
    private Spinner hkcity;
    private ArrayAdapter<String> hkProvinceAdapter;
    private ArrayAdapter<String> hkCityAdapter;
    private Spinner liveprovince;
    private Spinner livecity;
    private ArrayAdapter<String> liveProvinceAdapter;
    private ArrayAdapter<String> liveCityAdapter;
    private EditText siusername;
    private EditText sipassword;
    private EditText hfusername;
    private EditText hfpassword;

    private ImageView cardPic0;
    private ImageView cardPic1;
    private ImageView cardPic2;

    /**
     * Id of the picture view whose image is being chosen; it is static, so it outlives this
     * instance and is still set when onActivityResult runs after the chooser returns.
     */
    private static int  tempViewId = 0;

    /**
     * Shows the loading dialog first, then a chooser dialog; the dialog's callback starts the
     * camera or gallery with request code equal to the chosen source (FromCamera = 1, FromGallery
     * = 2), which onActivityResult switches on.
     */
    private void SelectImage(View v, String title){
        tempViewId = v.getId();
        showLoadingDialog();
        ImageFromDialog.DialogInfo dialogInfo = new ImageFromDialog.DialogInfo(title);
        ImageFromDialog.OnDialogListener dialogListener = new ImageFromDialog.OnDialogListener(){
            @Override
            public void back(int from) {
                switch (from){
                    case FromCamera:
                        Intent imageCaptureIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes its picture to cameraTempUrl rather than returning it
                        // in the result intent, so onActivityResult reads the image back from that
                        // same URI.
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,cameraTempUrl);
                        startActivityForResult(imageCaptureIntent, from);
                        break;
                    case FromGallery:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(Intent.createChooser(intent, "选择图片"), from);
                        break;
                }
            }
        };
        //传递依赖
        ImageFromDialog dialog = new ImageFromDialog(this, dialogInfo, dialogListener);
        // Touching outside cannot dismiss the chooser; a cancel (for example the back key) still
        // runs the listener below, which closes the loading dialog shown above.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PersonInfoActivity.this.closeLoadingDialog();
            }
        });
        dialog.show();
    }

    /**
     * Built when the activity instance is created, so AppConfig.CacheDir must already be set by
     * then; each camera capture overwrites the same CameraTemp.png.
     */
    final Uri cameraTempUrl = Uri.fromFile(new File(AppConfig.CacheDir+"/CameraTemp.png"));
    final int FromCamera = 1;
    final int FromGallery = 2;
    /**
     * Decodes in two passes: the first reads only the image bounds, the second decodes with a
     * power-of-two inSampleSize so the longest side shrinks toward size. Returns null when the
     * bounds cannot be read.
     */
    public Bitmap getThumbnail(Uri uri,int size) throws FileNotFoundException, IOException{
        InputStream input = this.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither=true;//optional
        onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated; the stream is consumed, so it is closed here and opened again for the real
        // decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // BitmapFactory leaves -1 in the out sizes when the stream is not a decodable image.
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }
        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
        // originalSize / size is integer division, done before conversion to double: with a
        // longest side of 1600 and size 500 the ratio is 3, not 3.2; a side at or below size gives
        // 1.0.
        double ratio = (originalSize > size) ? (originalSize / size) : 1.0;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inSampleSize is rounded down to a power of two, so the result can stay larger than size:
        // 1600 px with ratio 3 gives sample 2 and a decoded side of 800 px.
        bitmapOptions.inSampleSize=getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither=true;//optional
        bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }
    /**
     * Returns the largest power of two not above the floored ratio: 3 gives 2, 5 gives 4, 8 gives
     * 8.
     */
    private int getPowerOfTwoForSampleRatio(double ratio){
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        // highestOneBit returns 0 only for a floored ratio of 0, i.e. a ratio below 1; 1 means no
        // downsampling.
        if(k==0) return 1;
        else return k;
    }

    /**
     * Last decoded bitmap; the upload handler shows it in the picture view once the upload returns
     * a URL, so it must still hold the image that was uploaded.
     */
    private Bitmap realBmp = null;
    /**
     * Handles the camera or gallery result for the picture slot in tempViewId: the image is
     * downsampled to about 500 px, PNG-encoded and uploaded, and the loading dialog is closed on a
     * cancelled result or a failed decode; on upload the handler closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A zero id means no picture selection is in progress, so the result is ignored entirely.
        if(tempViewId != 0) {
            Uri bmpUrl = null;
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case FromCamera:
                        Log.d("Image From: ", "Camera");
                        bmpUrl = cameraTempUrl;
                        break;
                    case FromGallery:
                        Log.d("Image From: ", "Gallery");
                        // The gallery (ACTION_GET_CONTENT) returns the picked image's content URI
                        // in the result intent's data.
                        bmpUrl = data.getData();
                        break;
                    default:
                        break;
                }
                // An unknown request code, or a gallery result with no data URI, ends here.
                if (bmpUrl == null) {
                    return;
                }
                try {
                    realBmp = getThumbnail(bmpUrl, 500);
                } catch (IOException e) {
                    e.printStackTrace();
                    realBmp = null;
                }
                if (realBmp != null) {
                    Log.d("Image Info: ",
                            "Length:" + realBmp.getRowBytes() * realBmp.getHeight()
                                    + ", w:" + realBmp.getWidth() + ", h:" + realBmp.getHeight()
                    );
                    // PNG is lossless, so the quality value 100 is not used for compression; the
                    // whole bitmap is encoded into memory before upload.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    realBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // The file name follows the clicked slot; an id matching none of the three
                    // slots leaves only the prefix added below.
                    String fileName = "";
                    if(tempViewId==R.id.cardPic0) fileName="CardPic0.png";
                    else if(tempViewId==R.id.cardPic1) fileName="CardPic1.png";
                    else if(tempViewId==R.id.cardPic2) fileName="CardPic2.png";
                    // The prefix is the person's id for an existing record, otherwise the current
                    // time from AppConfig.dateTimeNumFormat; for id 7 and the second slot the name
                    // is "7_CardPic1.png".
                    if(curPersonInfo!=null) fileName = curPersonInfo.getId()+"_"+fileName;
                    else fileName = AppConfig.dateTimeNumFormat.format(new Date())+"_"+fileName;
                    // tempViewId is passed with the upload so that uploadPicHandler, which reads
                    // msg.what as the view id, can find the slot to update.
                    NetHelper.UploadCardPic(fileName, baos.toByteArray(), uploadPicHandler, tempViewId);
                } else {
                    this.closeLoadingDialog();
                }
            } else {
                this.closeLoadingDialog();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the upload result: msg.obj is the uploaded file's URL and msg.what the picture view
     * id. An empty URL leaves the view unchanged, but the loading dialog is closed either way.
     */
    private Handler uploadPicHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String fileUrl = (String)msg.obj;
            ImageView img;
            if(!TextUtils.isEmpty(fileUrl)) {
                img = (ImageView) findViewById(msg.what);
                // Deleting the cache entry keyed by CardImageTagUrl (the URL the view was first
                // loaded from) drops the old image, and TempImageTagUrl receives the new URL that
                // UpdateUserInfo will copy into the record.
                img.setImageBitmap(realBmp);
                //清除ImageView既有缓存
                AsyncBitmapLoader.DeleteCache(img.getTag(R.integer.CardImageTagUrl) + "");
                //设置ImageView新缓存
                img.setTag(R.integer.TempImageTagUrl, fileUrl);
            }
            PersonInfoActivity.this.closeLoadingDialog();
            super.handleMessage(msg);
        }
    };

    /**
     * An empty pattern counts as a match, so only non-empty patterns are checked through
     * ReHelper.IsMatch.
     */
    private boolean isValid(String value, String re){
        return TextUtils.isEmpty(re)?true:ReHelper.IsMatch(value,re);
    }

    /**
     * Copies the form into curPersonInfo, checking each field right after copying it; the first
     * failure shows a toast and returns false, leaving the fields copied before it already changed
     * in curPersonInfo. Returns true only after every check passes.
     */
    private boolean UpdateUserInfo(){
        boolean valid = false;
        // In add mode with no record yet a fresh PersonInfo is created, so the save button always
        // has an object to serialize.
        if(curPersonInfo==null) curPersonInfo = new PersonInfo();

        if (name != null && name.getText()!=null && !TextUtils.isEmpty(name.getText().toString())){
            curPersonInfo.setFullName(name.getText().toString());
        }else{
            Toast.makeText(getBaseContext(), "姓名不能为空！", Toast.LENGTH_SHORT).show();
            return valid;
        }
        // The name must be 1 to 20 characters with no "=" or "&".
        if(!isValid(curPersonInfo.getFullName(), "^[^=&]{1,20}$")){
            Toast.makeText(getBaseContext(), "姓名格式无效！", Toast.LENGTH_SHORT).show();
            return valid;
        }

        if (cardId != null && cardId.getText()!=null){
            curPersonInfo.setCardId(cardId.getText().toString());
        }
        // Card id, mobile and email are optional: an empty value skips the pattern check, only a
        // non-empty one must match.
        if(!TextUtils.isEmpty(curPersonInfo.getCardId()) && !isValid(curPersonInfo.getCardId(), "^(\\d{18})|(\\d{17}[X])$")){
            Toast.makeText(getBaseContext(), "身份证号码格式无效！", Toast.LENGTH_SHORT).show();
            return valid;
        }
        // Each picture URL comes from the TempImageTagUrl tag, set either by Init from the saved
        // record or by uploadPicHandler after a new upload; an empty or missing tag leaves the
        // record's picture unchanged.
        if (cardPic0 != null && cardPic0.getTag(R.integer.TempImageTagUrl)!=null && !TextUtils.isEmpty(cardPic0.getTag(R.integer.TempImageTagUrl).toString())){
            curPersonInfo.setCardPic0(cardPic0.getTag(R.integer.TempImageTagUrl).toString());
        }
        if (cardPic1 != null && cardPic1.getTag(R.integer.TempImageTagUrl)!=null && !TextUtils.isEmpty(cardPic1.getTag(R.integer.TempImageTagUrl).toString())){
            curPersonInfo.setCardPic1(cardPic1.getTag(R.integer.TempImageTagUrl).toString());
        }
        if (cardPic2 != null && cardPic2.getTag(R.integer.TempImageTagUrl)!=null && !TextUtils.isEmpty(cardPic2.getTag(R.integer.TempImageTagUrl).toString())){
            curPersonInfo.setCardPic2(cardPic2.getTag(R.integer.TempImageTagUrl).toString());
        }

        if (mobile != null && mobile.getText()!=null) {
            curPersonInfo.setMobile(mobile.getText().toString());
        }
        if(!TextUtils.isEmpty(curPersonInfo.getMobile()) && !isValid(curPersonInfo.getMobile(), "\\w*")){
            Toast.makeText(getBaseContext(), "联系电话格式无效！", Toast.LENGTH_SHORT).show();
            return valid;
        }

        if (email != null && email.getText()!=null) {
            curPersonInfo.setEmail(email.getText().toString());
        }
        if(!TextUtils.isEmpty(curPersonInfo.getEmail()) && !isValid(curPersonInfo.getEmail(), "^.+@.+\\..+$")){
            Toast.makeText(getBaseContext(), "电子邮箱格式无效！", Toast.LENGTH_SHORT).show();
            return valid;
        }

        // With no radio button checked the census type is left as it was in the record; the error
        // toast only appears when a checked id has no matching view.
        if (censusType != null && censusType.getCheckedRadioButtonId() != -1) {
            int censusTypeId = censusType.getCheckedRadioButtonId();
            RadioButton censusTypeItem = (RadioButton) findViewById(censusTypeId);
            if (censusTypeItem != null) {
                curPersonInfo.setCensusType(censusTypeItem.getText().toString());
            }else{
                Toast.makeText(getBaseContext(), "户口性质不能为空！", Toast.LENGTH_SHORT).show();
                return valid;
            }
        }

        // Cities are stored as "province,city", for example "A,B"; Init splits this back on the
        // comma and needs exactly two parts to restore the spinners.
        if (hkprovince != null && hkprovince.getSelectedItem()!=null && hkcity!=null && hkcity.getSelectedItem()!=null) {
            curPersonInfo.setCensusCity(hkprovince.getSelectedItem().toString() + "," + hkcity.getSelectedItem().toString());
        }else{
            Toast.makeText(getBaseContext(), "户口城市不能为空！", Toast.LENGTH_SHORT).show();
            return valid;
        }
        if (liveprovince != null && liveprovince.getSelectedItem()!=null && livecity!=null && livecity.getSelectedItem()!=null) {
            curPersonInfo.setLiveCity(liveprovince.getSelectedItem().toString() + "," + livecity.getSelectedItem().toString());
        }else{
            Toast.makeText(getBaseContext(), "所在城市不能为空！", Toast.LENGTH_SHORT).show();
            return valid;
        }

        // The social insurance and housing fund login fields are copied as typed, with no
        // validation, and never cause a failed save.
        if (siusername != null && siusername.getText()!=null) {
            curPersonInfo.setSIUserName(siusername.getText().toString());
        }
        if (sipassword != null && sipassword.getText()!=null) {
            curPersonInfo.setSIPassword(sipassword.getText().toString());
        }
        if (hfusername != null && hfusername.getText()!=null) {
            curPersonInfo.setHFUserName(hfusername.getText().toString());
        }
        if (hfpassword != null && hfpassword.getText()!=null) {
            curPersonInfo.setHFPassword(hfpassword.getText().toString());
        }
        valid = true;
        return valid;
    }

    /**
     * Sets up the back button and decides where the record comes from; Init runs once the record
     * (or its absence) is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        btnBack = (ImageButton)this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Init wires the save button and picture pickers: at once for a PersonInfo from the intent
        // or for a new person, or after the fetch of the user's own person returns.
        CurMode = AddMode;
        Intent intent = getIntent();
        if(intent!=null){
            // The caller's CurMode extra overrides the AddMode default; it picks which request the
            // save button sends.
            CurMode = intent.getIntExtra("CurMode",AddMode);
            String jsonPersonInfo = intent.getStringExtra("PersonInfo");
            // A record passed as JSON in the "PersonInfo" extra is used as is, with no network
            // fetch.
            if (!TextUtils.isEmpty(jsonPersonInfo)){
                curPersonInfo = JSONHelper.parseObject(jsonPersonInfo,PersonInfo.class);
                Init();
            }else{
                int userId = intent.getIntExtra("UserId", 0);
                // With a user id, the user's person list is fetched and Init runs only when it
                // holds at least one entry; with no user id Init runs at once with curPersonInfo
                // null, giving an empty form.
                if(userId!=0) {
                    NetHelper.GetUserPersons(userId,"",1,1,new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            String json = (String)msg.obj;
                            RSAHelper rsaHelper = new RSAHelper();
                            // The response's data list is treated as empty when missing, so the
                            // loop and size check below run on an empty list.
                            GetUserPersonsResponseInfo getUserPersonsResponseInfo = JSONHelper.parseObject(json, GetUserPersonsResponseInfo.class);
                            LinkedList<PersonInfo> personInfos = getUserPersonsResponseInfo.getData();
                            if(personInfos==null) personInfos = new LinkedList<PersonInfo>();
                            //解码
                            for(PersonInfo personInfo : personInfos) {
                                // Each listed field arrives encoded and passes through cPubDecrypt
                                // before it is shown or edited; fields not listed here, such as
                                // the name, are used as received.
                                personInfo.setCardId(rsaHelper.cPubDecrypt(personInfo.getCardId()));
                                personInfo.setMobile(rsaHelper.cPubDecrypt(personInfo.getMobile()));
                                personInfo.setEmail(rsaHelper.cPubDecrypt(personInfo.getEmail()));
                                personInfo.setQQ(rsaHelper.cPubDecrypt(personInfo.getQQ()));
                                personInfo.setSIUserName(rsaHelper.cPubDecrypt(personInfo.getSIUserName()));
                                personInfo.setSIPassword(rsaHelper.cPubDecrypt(personInfo.getSIPassword()));
                                personInfo.setHFUserName(rsaHelper.cPubDecrypt(personInfo.getHFUserName()));
                                personInfo.setHFPassword(rsaHelper.cPubDecrypt(personInfo.getHFPassword()));
                                personInfo.setCompanyName(rsaHelper.cPubDecrypt(personInfo.getCompanyName()));
                                personInfo.setCompanyHRCode(rsaHelper.cPubDecrypt(personInfo.getCompanyHRCode()));
                            }
                            //显示
                            if(personInfos.size()>0) {
                                // Only the first person of the returned list is edited.
                                curPersonInfo = personInfos.get(0);
                                Init();
                            }
                            super.handleMessage(msg);
                        }
                    },1);
                } else Init();
            }
        }
    }

    /**
     * Binds every view, wires the save button and the three picture pickers, builds the province
     * spinners and then fills the form from curPersonInfo, or picks default provinces when it is
     * null.
     */
    private void Init(){
        btnSave = (ImageButton)this.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation has already shown its toast, so nothing else happens here.
                boolean success = UpdateUserInfo();
                if (success) {
                    String json = JSONHelper.toJSON(curPersonInfo);
                    switch (CurMode){
                        case AddMode:
                            // The request uses the logged-in user's id from
                            // App.current.CurrentUser, which must be set; the handler receives the
                            // raw JSON response in msg.obj.
                            NetHelper.AddPerson(App.current.CurrentUser.getId(), json, new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    String json = (String)msg.obj;
                                    HttpResponseInfo httpResponseInfo = JSONHelper.parseObject(json, HttpResponseInfo.class);
                                    // Success means the response parses and carries non-null data;
                                    // the caller then gets RESULT_OK with "AddResult" set to "OK"
                                    // and the screen closes, while a failure keeps the screen open
                                    // for another try.
                                    if(httpResponseInfo != null && httpResponseInfo.getData() != null){
                                        //返回结果
                                        Intent data = new Intent();
                                        data.putExtra("AddResult", "OK");
                                        PersonInfoActivity.this.setResult(RESULT_OK, data);
                                        //提示
                                        Toast.makeText(PersonInfoActivity.this.getBaseContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        Toast.makeText(PersonInfoActivity.this.getBaseContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    super.handleMessage(msg);
                                }
                            }, 1);
                            break;
                        case EditMode:
                            NetHelper.EditPerson(App.current.CurrentUser.getId(), json, new Handler(){
                                @Override
                                public void handleMessage(Message msg) {
                                    String json = (String)msg.obj;
                                    HttpResponseInfo httpResponseInfo = JSONHelper.parseObject(json, HttpResponseInfo.class);
                                    // Same success rule as the add branch, but the result extra is
                                    // "EditResult".
                                    if(httpResponseInfo != null && httpResponseInfo.getData() != null){
                                        //返回结果
                                        Intent data = new Intent();
                                        data.putExtra("EditResult", "OK");
                                        PersonInfoActivity.this.setResult(RESULT_OK, data);
                                        //提示
                                        Toast.makeText(PersonInfoActivity.this.getBaseContext(), "保存成功！", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }else{
                                        Toast.makeText(PersonInfoActivity.this.getBaseContext(), "保存失败！", Toast.LENGTH_SHORT).show();
                                    }
                                    super.handleMessage(msg);
                                }
                            }, 1);
                            break;
                    }

                }

            }
        });

        name = (EditText)this.findViewById(R.id.fullName);
        cardId = (EditText)this.findViewById(R.id.cardId);
        cardPic0 = (ImageView)this.findViewById(R.id.cardPic0);
        cardPic1 = (ImageView)this.findViewById(R.id.cardPic1);
        cardPic2 = (ImageView)this.findViewById(R.id.cardPic2);
        mobile = (EditText)this.findViewById(R.id.mobile);
        email = (EditText)this.findViewById(R.id.email);
        censusType = (RadioGroup)this.findViewById(R.id.censusType);
        hkprovince = (Spinner)this.findViewById(R.id.hkprovince);
        hkcity = (Spinner)this.findViewById(R.id.hkcity);
        liveprovince = (Spinner)this.findViewById(R.id.liveprovince);
        livecity = (Spinner)this.findViewById(R.id.livecity);
        siusername = (EditText)this.findViewById(R.id.siusername);
        sipassword = (EditText)this.findViewById(R.id.sipassword);
        hfusername = (EditText)this.findViewById(R.id.hfusername);
        hfpassword = (EditText)this.findViewById(R.id.hfpassword);

        //点击图片，选择来自拍照或图片库
        cardPic0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoActivity.this.SelectImage(v, "手持身份证照片");
            }
        });
        // Each picture view passes itself to SelectImage, whose id becomes tempViewId and decides
        // the uploaded file name and which view shows the result.
        cardPic1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoActivity.this.SelectImage(v, "身份证正面照");
            }
        });
        cardPic2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoActivity.this.SelectImage(v, "身份证背面照");
            }
        });

        //为城市选择的适配器
        InitCitysSpinners();

        //初始化
        if (curPersonInfo != null) {
            // Text fields are filled only for non-null values, so missing fields keep the layout's
            // default text.
            if(curPersonInfo.getFullName()!=null) name.setText(curPersonInfo.getFullName());
            if(curPersonInfo.getCardId()!=null) cardId.setText(curPersonInfo.getCardId());

            // Both tags start as the saved URL: TempImageTagUrl is what UpdateUserInfo saves back,
            // and CardImageTagUrl is the cache key uploadPicHandler deletes when the picture is
            // replaced.
            if(!TextUtils.isEmpty(curPersonInfo.getCardPic0())) {
                cardPic0.setTag(R.integer.TempImageTagUrl, curPersonInfo.getCardPic0());
                cardPic0.setTag(R.integer.CardImageTagUrl, curPersonInfo.getCardPic0());
                //异步读取图片
                Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(cardPic0, curPersonInfo.getCardPic0(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(View view,Bitmap bitmap) {
                        if(bitmap!=null) ((ImageView)view).setImageBitmap(bitmap);
                    }
                });
                // loadBitmap may return a bitmap at once, which is set here; otherwise the
                // callback above sets it when the load finishes.
                if(bitmap!=null) cardPic0.setImageBitmap(bitmap);
            }
            if(!TextUtils.isEmpty(curPersonInfo.getCardPic1())) {
                cardPic1.setTag(R.integer.TempImageTagUrl, curPersonInfo.getCardPic1());
                cardPic1.setTag(R.integer.CardImageTagUrl, curPersonInfo.getCardPic1());
                //异步读取图片
                Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(cardPic1, curPersonInfo.getCardPic1(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(View view,Bitmap bitmap) {
                        if(bitmap!=null) ((ImageView)view).setImageBitmap(bitmap);
                    }
                });
                if(bitmap!=null) cardPic1.setImageBitmap(bitmap);
            }
            if(!TextUtils.isEmpty(curPersonInfo.getCardPic2())) {
                cardPic2.setTag(R.integer.TempImageTagUrl, curPersonInfo.getCardPic2());
                cardPic2.setTag(R.integer.CardImageTagUrl, curPersonInfo.getCardPic2());
                //异步读取图片
                Bitmap bitmap = App.current.asyncBitmapLoader.loadBitmap(cardPic2, curPersonInfo.getCardPic2(), new AsyncBitmapLoader.ImageCallBack() {
                    @Override
                    public void imageLoad(View view,Bitmap bitmap) {
                        if(bitmap!=null) ((ImageView)view).setImageBitmap(bitmap);
                    }
                });
                if(bitmap!=null) cardPic2.setImageBitmap(bitmap);
            }

            if(curPersonInfo.getMobile()!=null) mobile.setText(curPersonInfo.getMobile());
            if(curPersonInfo.getEmail()!=null) email.setText(curPersonInfo.getEmail());
            String censusTypeValue = curPersonInfo.getCensusType();
            RadioButton censusType1 = ((RadioButton) censusType.findViewById(R.id.censusType_1));
            RadioButton censusType2 = ((RadioButton) censusType.findViewById(R.id.censusType_2));
            // The census type is matched by the radio buttons' visible text, the same text
            // UpdateUserInfo stores; a value matching neither button leaves the group as it is.
            if (censusType1.getText().equals(censusTypeValue)) {
                censusType.check(R.id.censusType_1);
            } else if (censusType2.getText().equals(censusTypeValue)) {
                censusType.check(R.id.censusType_2);
            }
            String province = null;
            String city = null;
            String[] cityInfo;
            int i = 0;
            if (curPersonInfo.getCensusCity()!=null) {
                cityInfo = curPersonInfo.getCensusCity().split(",");
                if (cityInfo.length == 2) {
                    province = cityInfo[0];
                    Areas.getCitys(province);
                    city = cityInfo[1];
                    // The wanted city is parked in the city spinner's tag because the city list
                    // does not exist yet; the province listener builds that list and then selects
                    // the tagged city.
                    hkcity.setTag(city);
                    // A province not found in provinces leaves the spinner's selection unchanged,
                    // and the city tag stays set until the next province selection uses it.
                    for (i = 0; i < provinces.length; i++) {
                        if (provinces[i].equals(province)) {
                            hkprovince.setSelection(i);
                            break;
                        }
                    }
                }
            }
            if (curPersonInfo.getLiveCity()!=null) {
                cityInfo = curPersonInfo.getLiveCity().split(",");
                if (cityInfo.length == 2) {
                    province = cityInfo[0];
                    Areas.getCitys(province);
                    city = cityInfo[1];
                    livecity.setTag(city);
                    for (i = 0; i < provinces.length; i++) {
                        if (provinces[i].equals(province)) {
                            liveprovince.setSelection(i);
                            break;
                        }
                    }
                }
            }

            if(curPersonInfo.getSIUserName()!=null) siusername.setText(curPersonInfo.getSIUserName());
            if(curPersonInfo.getSIPassword()!=null) sipassword.setText(curPersonInfo.getSIPassword());
            if(curPersonInfo.getHFUserName()!=null) hfusername.setText(curPersonInfo.getHFUserName());
            if(curPersonInfo.getHFPassword()!=null) hfpassword.setText(curPersonInfo.getHFPassword());
        } else {
            // Without a record both province spinners start at the fixed index 4 of provinces, and
            // their listeners fill the city lists for it.
            hkprovince.setSelection(4);
            liveprovince.setSelection(4);
        }
    }

    /**
     * Shared by both province spinners; a spinner position indexes this array, so its order must
     * match the adapters built from it.
     */
    final String[] provinces = Areas.getProvinces();
    /**
     * Gives both province spinners the same province list; selecting a province replaces its city
     * spinner's adapter with that province's cities, so a province must be chosen before any city
     * can be.
     */
    private void InitCitysSpinners() {
        hkProvinceAdapter = new SpinnerAdapter(this.getBaseContext(), provinces);
        hkprovince.setAdapter(hkProvinceAdapter);
        liveProvinceAdapter = new SpinnerAdapter(this.getBaseContext(), provinces);
        liveprovince.setAdapter(liveProvinceAdapter);
        //为城市选择加载数据
        hkprovince.setOnItemSelectedListener(new ItemSelectedListenerImpl(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String province = provinces[position];
                String[] citys = Areas.getCitys(province);
                hkCityAdapter = new SpinnerAdapter(PersonInfoActivity.this.getBaseContext(), citys);
                hkcity.setAdapter(hkCityAdapter);
                // A tag set by Init names a city to restore; after one lookup it is cleared so
                // that later province changes by the user keep the new list's default selection.
                if(hkcity.getTag()!=null) {
                    for (int i = 0; i < citys.length; i++) {
                        if (citys[i].equals(hkcity.getTag())) {
                            hkcity.setSelection(i);
                            break;
                        }
                    }
                    hkcity.setTag(null);
                }
                super.onItemSelected(parent, view, position, id);
            }
        });
        // Mirrors the census listener above for the living-place pair, using livecity's tag in the
        // same way.
        liveprovince.setOnItemSelectedListener(new ItemSelectedListenerImpl(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String province = provinces[position];
                String[] citys = Areas.getCitys(province);
                liveCityAdapter = new SpinnerAdapter(PersonInfoActivity.this.getBaseContext(), citys);
                livecity.setAdapter(liveCityAdapter);
                if(livecity.getTag()!=null) {
                    for (int i = 0; i < citys.length; i++) {
                        if (citys[i].equals(livecity.getTag())) {
                            livecity.setSelection(i);
                            break;
                        }
                    }
                    livecity.setTag(null);
                }
                super.onItemSelected(parent, view, position, id);
            }
        });
    }

    /**
     * Empty base listener, so the anonymous listeners above only need to override onItemSelected.
     */
    private class ItemSelectedListenerImpl implements Spinner.OnItemSelectedListener{
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }
        @Override public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Created once and reused; it is shown in SelectImage and closed by the chooser's cancel, a
     * failed picture result or the upload handler.
     */
    private LoadingDialog loadingDialog;
    public void showLoadingDialog() {
        showLoadingDialog(null);
    }

    /**
     * The text only takes effect when the dialog is first created; later calls reuse the existing
     * dialog and ignore showText.
     */
    public void showLoadingDialog(String showText) {
        if (loadingDialog == null) {
            if (showText == null) {
                loadingDialog = new LoadingDialog(this);
            } else {
                loadingDialog = new LoadingDialog(this, showText);
            }
            loadingDialog.setCancelable(true);
        }
        // Showing is skipped when the dialog is already visible, so repeated calls do not stack
        // dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden; both cases do nothing.
     */
    public void closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
