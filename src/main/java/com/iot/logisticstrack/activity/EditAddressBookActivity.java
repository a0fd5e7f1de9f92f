/*
 * Lets the user add a new address book entry or edit an existing one, then saves it to the server.
 * When an AddressBook arrives in the intent, the form is prefilled and the save is sent as
 * "update"; otherwise a new entry is sent as "add". The region can come from a province/city/area
 * picker built from a bundled JSON asset, or from the device location. For location, the location
 * client delivers a fix, the listener stops locating and asks the GeoCoder for a reverse geocode,
 * and the result is shown as a bottom sheet of addresses; the chosen row fills the region and
 * address fields. The addressComponent field carries the region from the geocode callback to the
 * row click. After a successful save, the returned entry is posted on the EventBus and the screen
 * closes.
 */
package com.iot.logisticstrack.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.duowan.mobile.netroid.RequestQueue;
import com.hjq.toast.ToastUtils;
import com.iot.logisticstrack.R;
import com.iot.logisticstrack.constants.IntentExtra;
import com.iot.logisticstrack.dialog.AreaPickerView;
import com.iot.logisticstrack.enums.HttpResponse;
import com.iot.logisticstrack.http.CustomListener;
import com.iot.logisticstrack.http.HttpHelper;
import com.iot.logisticstrack.http.LogisticsConstant;
import com.iot.logisticstrack.obj.AddressBean;
import com.iot.logisticstrack.obj.AddressBook;
import com.iot.logisticstrack.obj.ResponseResult;
import com.iot.logisticstrack.util.AccountUtil;
import com.iot.logisticstrack.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EditAddressBookActivity extends ToolBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener{

    /**
     * Entry being edited, taken from the intent; null means a new entry is being added. On save
     * this same object is changed in place before it is sent.
     */
    private AddressBook addressBook;
    private EditText realNameEdit;
    private EditText phoneEdit;
    private EditText regionEdit;
    private EditText addressEdit;

    /**
     * Same tag is given to the listener and to postRequest, so both refer to one save request.
     */
    private String REQUESTS_SAVE_ADDRESS_BOOK_TAG = "requestsSaveAddressBook";

    private LocationClient locationClient;
    private LocationListener locationListener;
    private BottomSheetDialog bottomSheetDialog;
    //地理编码
    private GeoCoder geoCoder = null;
    private PoiAdapter poiAdapter;
    /**
     * Region parts from the latest successful reverse geocode. It stays null until one arrives,
     * and while it is null a picked row leaves the region field as it was.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent = null;
    /**
     * True only from startLocation until the first accepted fix or stopLocation. This lets the
     * listener ignore the repeated fixes that the 2000 ms scan span produces.
     */
    private boolean isLocation;

    private List<AddressBean> addressBeans;
    private AreaPickerView areaPickerView;
    /**
     * Indexes from the last picker choice, handed back to setSelect so the picker reopens on that
     * choice; null before the first pick.
     */
    private int[] areaPosition;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.realNameEdit = this.findViewById(R.id.real_name_edit);
        this.phoneEdit = this.findViewById(R.id.phone_number_edit);
        this.regionEdit = this.findViewById(R.id.region_edit);
        this.addressEdit = this.findViewById(R.id.address_edit);

        Intent intent = getIntent();
        Object addressBookObj = intent.getSerializableExtra(IntentExtra.EXTRA_KEY_ADDRESS_BOOK);
        // Only a serializable AddressBook extra switches the screen to edit mode; any other extra,
        // or none, means add mode.
        if (addressBookObj != null && addressBookObj instanceof AddressBook){
            this.addressBook = (AddressBook) addressBookObj;
            this.initData();
            this.resetTitle("编辑地址簿");
        }else {
            this.resetTitle("添加地址簿");
        }

        //地理编码实例
        this.geoCoder = GeoCoder.newInstance();
        // The listener must be set before any location fix can request a reverse geocode.
        geoCoder.setOnGetGeoCodeResultListener(coderResultListener);

        this.initLocation();

        this.regionEdit.setOnClickListener(this);
        this.findViewById(R.id.location).setOnClickListener(this);
        this.findViewById(R.id.save_address_book).setOnClickListener(this);

    }

    private void initData(){
        if (this.addressBook != null){
            this.realNameEdit.setText(this.addressBook.getRealname());
            this.phoneEdit.setText(this.addressBook.getPhone());
            this.regionEdit.setText(this.addressBook.getRegion());
            this.addressEdit.setText(this.addressBook.getAddress());
        }
    }

    /**
     * Configures the client but does not start it; startLocation does that when the location
     * button is tapped. The options turn GPS on, use bd09ll coordinates, request a fix every 2000
     * ms and ask for address details.
     */
    private void initLocation(){
        this.locationClient = new LocationClient(this);
        this.locationListener = new LocationListener();
        this.locationClient.registerLocationListener(this.locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);
        this.locationClient.setLocOption(option);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_edit_address_book;
    }

    @Override
    public String getToolBarTitleText() {
        return "添加地址簿";
    }

    /**
     * Stops any running session first, so a second tap restarts cleanly. isLocation is set before
     * start so that the first fix is accepted.
     */
    public void startLocation() {
        if (this.locationClient != null) {
            this.stopLocation();
            this.isLocation = true;
            this.locationClient.start();
            ToastUtils.show("正在定位...");
        }
    }

    public void stopLocation() {
        this.isLocation = false;
        if (this.locationClient != null && this.locationClient.isStarted()) {
            this.locationClient.stop();
        }
    }

    /**
     * The dialog, list and adapter are built on the first call and reused after that; each call
     * replaces the rows with the new list.
     */
    private void showBottomSheetDialog(List<PoiInfo> list) {
        if (this.bottomSheetDialog == null) {
            this.bottomSheetDialog = new BottomSheetDialog(this);
            View contentView = View.inflate(this, R.layout.dialog_list_common, null);

            RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
            TextView title = contentView.findViewById(R.id.title);
            title.setText("地址选择");
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_item_common));
            recyclerView.addItemDecoration(itemDecoration);
            this.poiAdapter = new PoiAdapter();
            recyclerView.setAdapter(this.poiAdapter);
            this.poiAdapter.setOnItemClickListener(this);

            this.bottomSheetDialog.setContentView(contentView);
        }
        this.bottomSheetDialog.show();
        // poiAdapter is created together with the dialog, so it is never null here.
        this.poiAdapter.replaceData(list);
    }

    /**
     * region.json is parsed only on the first open; later opens reuse the parsed list and the
     * picker.
     */
    private void showAreaPickerViewDialog(){
        if (this.areaPickerView == null){
            this.addressBeans = JSON.parseArray(this.getCityJson(),AddressBean.class);
            this.areaPickerView = new AreaPickerView(this, this.addressBeans);
            this.areaPickerView.setAreaPickerViewCallback(new AreaPickerView.AreaPickerViewCallback() {
                @Override
                public void callback(int... values) {
                    // values holds indexes into the province, city and optional area levels. For
                    // example, {2,0} writes "province city" and {2,0,5} also appends the area
                    // label.
                    areaPosition = values;
                    String province = addressBeans.get(values[0]).getLabel();
                    String city = addressBeans.get(values[0]).getChildren().get(values[1]).getLabel();
                    if (values.length == 3){
                        String area = addressBeans.get(values[0]).getChildren().get(values[1]).getChildren().get(values[2]).getLabel();
                        regionEdit.setText(province + " " + city + " " + area);
                    }else {
                        regionEdit.setText(province + " " + city);
                    }
                }
            });
        }
        this.areaPickerView.setSelect(this.areaPosition);
        this.areaPickerView.show();
    }

    /**
     * Joins the asset's lines with no separator between them. If an IOException occurs, it returns
     * whatever was read before the error.
     */
    private String getCityJson(){
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = this.getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("region.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.region_edit:
                this.showAreaPickerViewDialog();
                break;
            case R.id.location:
                this.startLocation();
                break;
            case R.id.save_address_book:
                this.addOrUpdateAddressBookHandle();
                break;
        }
    }

    /**
     * Closes the sheet and fills both fields from the chosen row. The region is written as
     * "province city district" with spaces.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        this.bottomSheetDialog.dismiss();
        PoiInfo poiInfo = this.poiAdapter.getItem(position);
        StringBuffer regionBuffer = new StringBuffer();
        if (this.addressComponent != null){
            String province = this.addressComponent.province;
            String city = this.addressComponent.city;
            String district = this.addressComponent.district;
            regionBuffer.append(province).append(" ").append(city).append(" ").append(district);
            this.regionEdit.setText(regionBuffer);
        }

        // With the spaces removed, the region string is used as a regular expression, and its
        // first match is removed from the row's address. For example, with parts P, C and D, an
        // address "PCDRoad 1" becomes "Road 1", and the row's name, if any, is then appended.
        String regionText = regionBuffer.toString().replaceAll(" ","");
        StringBuffer addressBuffer = new StringBuffer();
        addressBuffer.append(poiInfo.getAddress().replaceFirst(regionText,""));
        String name = poiInfo.name;
        if (!StringUtil.isEmpty(name)){
            addressBuffer.append(name);
        }
        this.addressEdit.setText(addressBuffer);
    }

    /**
     * Receives location fixes. It ignores fixes that arrive after the activity starts finishing or
     * while isLocation is false. The first accepted fix stops locating and starts a reverse
     * geocode, whose result arrives in coderResultListener.
     */
    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (isFinishing()) return;
            if (location != null && EditAddressBookActivity.this.isLocation) {
                EditAddressBookActivity.this.stopLocation();
                // find location
                LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                // Reverse Geo Code
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));
            }

        }
    }

    /**
     * Row 0 is always the current address built in coderResultListener, which has an empty name.
     * That row is therefore labelled "[位置]" instead of using its name. Every row hides the select
     * marker.
     */
    class PoiAdapter extends BaseQuickAdapter<PoiInfo, BaseViewHolder> {

        public PoiAdapter() {
            super(R.layout.item_poi_info);
        }

        @Override
        protected void convert(BaseViewHolder helper, PoiInfo poiInfo) {
            helper.getView(R.id.item_select).setVisibility(View.GONE);
            int position = helper.getLayoutPosition();
            if (position == 0) {
                helper.setText(R.id.item_name, "[位置]").setText(R.id.item_address, poiInfo.address);
            }else {
                helper.setText(R.id.item_name, poiInfo.name).setText(R.id.item_address, poiInfo.address);
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops locating so no fixes are handled while the screen is in the background.
        this.stopLocation();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // locationClient is always created in onCreate, so unregistering here does not depend on
        // whether locating was ever started.
        this.geoCoder.destroy();
        this.locationClient.unRegisterLocationListener(this.locationListener);
        super.onDestroy();
    }

    /**
     * Only reverse geocoding is requested here, so the forward geocode callback does nothing.
     */
    private OnGetGeoCoderResultListener coderResultListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // On success, this builds a list with the current address first, followed by nearby
            // POIs if any are returned. It also keeps the address parts for the row click. A null
            // or failed result only shows a toast.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                addressComponent = reverseGeoCodeResult.getAddressDetail();
                PoiInfo poiInfo = new PoiInfo();
                poiInfo.name = "";
                poiInfo.location = reverseGeoCodeResult.getLocation();
                poiInfo.address = reverseGeoCodeResult.getAddress();
                List<PoiInfo> list = new ArrayList<>();
                list.add(poiInfo);
                if (reverseGeoCodeResult.getPoiList() != null) {
                    list.addAll(reverseGeoCodeResult.getPoiList());
                }
                showBottomSheetDialog(list);
            } else {
                ToastUtils.show("抱歉,地址读取失败，未能找到所属城市信息");
            }
        }
    };

    /**
     * Checks the fields in this order: name, phone, region, address. The first empty field shows
     * its toast, and nothing is sent.
     */
    private void addOrUpdateAddressBookHandle() {
        String realName = this.realNameEdit.getText().toString();
        String phone = this.phoneEdit.getText().toString();
        String region = this.regionEdit.getText().toString();
        String address = this.addressEdit.getText().toString();
        if (StringUtil.isEmpty(realName)){
            ToastUtils.show("姓名不能为空");
        }else if (StringUtil.isEmpty(phone)){
            ToastUtils.show("手机号不能为空");
        }
        else if (StringUtil.isEmpty(region)){
            ToastUtils.show("区域不能为空");
        }
        else if (StringUtil.isEmpty(address)){
            ToastUtils.show("地址不能为空");
        }else {
            String type;
            AddressBook addressBook;
            if (this.addressBook != null){
                type = "update";
                addressBook = this.addressBook;
            }else {
                type = "add";
                addressBook = new AddressBook();
            }
            addressBook.setRealname(realName);
            addressBook.setPhone(phone);
            addressBook.setRegion(region);
            addressBook.setAddress(address);

            RequestQueue requestQueue = this.getRequestQueue();
            Map<String, String> paramMap = new HashMap<>();
            // The request carries the user id, the mode ("add" or "update") and the entry
            // serialized as JSON under "item".
            paramMap.put("uid", AccountUtil.getUserInfoObj(this).getId());
            paramMap.put("type", type);
            paramMap.put("item", JSON.toJSONString(addressBook));
            CustomListener<String> listener = new CustomListener<String>(this, requestQueue, REQUESTS_SAVE_ADDRESS_BOOK_TAG
                    , true, "提交中...") {
                @Override
                public void onSuccess(String response) {
                    // Ignores the response if the screen is already closing.
                    if (!EditAddressBookActivity.this.isFinishing()) {
                        ResponseResult<AddressBook> result = JSON.parseObject(response, new TypeReference<ResponseResult<AddressBook>>() {});
                        // The server message is shown whatever the result code. Only the success
                        // code posts the returned entry and closes the screen, so on failure the
                        // form stays for another try.
                        ToastUtils.show(result.getMsg());
                        if (result.getCode() == HttpResponse.SUCCESS.getCode()) {
                            EventBus.getDefault().post(result.getData());
                            EditAddressBookActivity.this.finish();
                        }
                    }
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            };
            HttpHelper.postRequest(requestQueue, LogisticsConstant.getSaveAddressBooksUrl(), paramMap, listener, REQUESTS_SAVE_ADDRESS_BOOK_TAG);
        }
    }

}
