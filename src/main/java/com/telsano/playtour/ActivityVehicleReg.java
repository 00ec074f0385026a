/*
 * Edits one vehicle record's type, gear box kind, gas kind, vehicleED, gas price and total
 * distance, either filling a fresh OLVehicleInfo when the launching intent asks to add a vehicle
 * or editing the stored vehicle at index 0. Three buttons open picker activities whose results
 * come back through onActivityResult under request codes 100 to 102 and are written into
 * vehicleInfo at once. The three text fields are read only when the done menu item runs
 * saveVehicle. saveVehicle validates in a fixed order, parses the fields into vehicleInfo, then
 * adds or modifies the vehicle through the user manager and finishes with RESULT_OK. The price
 * field is prefilled from the environment-info manager and refreshed each time its listener
 * reports a finished update.
 */
package com.telsano.playtour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syrozo.obd_logic_frame.IOLDelegate;
import com.syrozo.obd_logic_frame.OLEnvWarnInfo;
import com.syrozo.obd_logic_frame.OLMgrCtrl;
import com.syrozo.obd_logic_frame.mgr_user.OLVehicleInfo;

import java.text.DecimalFormat;

public class ActivityVehicleReg extends ActivityChildBase {
    /**
     * True when creating a vehicle. It decides whether onCreate loads stored data and whether
     * saveVehicle calls AddVehicle or the two Modify calls. It is saved and restored under the
     * same key as the intent extra.
     */
    private boolean addMode = false;
    /**
     * The record being edited. Picker results write into it immediately, but field text reaches it
     * only at save time. It goes into the saved-instance bundle, so picker choices survive
     * recreation.
     */
    private OLVehicleInfo vehicleInfo;
    private Button vehicleTypeButton;
    private Button gearBoxButton;
    private Button fuelTypeButton;
    private EditText displacementEdit;
    private EditText fuelPriceEdit;
    private EditText distanceEdit;
    /**
     * Parallel to gearBoxKinds: the menu shows gearBoxNames and returns a row position, which
     * onActivityResult maps back through gearBoxKinds. Both arrays must keep the same order and
     * length.
     */
    private String[] gearBoxNames;
    private int[] gearBoxKinds;
    /**
     * Same pairing for fuel: a returned index i stores gasKinds[i], so index 2 stores 93.
     */
    private String[] fuelTypeNames;
    private int[] gasKinds;
    /**
     * Added to the environment-info manager at the end of onCreate and removed in onDestroy.
     */
    private EnvWarnListener envWarnListener = new EnvWarnListener();

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_user_vehicle_reg);
        // 添加Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_tool_bar);
        toolbar.setTitle(R.string.activity_vehicle_reg);
        setupToolbar(toolbar);
        // 获取控件
        vehicleTypeButton = (Button) findViewById(R.id.btn_vehicletype);
        gearBoxButton = (Button) findViewById(R.id.btn_gearboxtype);
        fuelTypeButton = (Button) findViewById(R.id.btn_fueltype);
        displacementEdit = (EditText) findViewById(R.id.et_ed);
        fuelPriceEdit = (EditText) findViewById(R.id.et_fuelprice);
        distanceEdit = (EditText) findViewById(R.id.et_distance);
        // 初始化变量
        if (icicle != null) {
            vehicleInfo = icicle.getParcelable("vehicleInfo");
            addMode = icicle.getBoolean("ReqParamIsAddVehicle");
        } else {
            Intent intent = getIntent();
            addMode = intent.getBooleanExtra("ReqParamIsAddVehicle", false);
            vehicleInfo = new OLVehicleInfo();
            // In edit mode the form always starts from the vehicle at index 0. In add mode the new
            // object keeps its defaults, which fillFields treats as empty.
            if (!addMode)
                OLMgrCtrl.GetCtrl().mMgrUser.GetVehicleInfoByIdx(0, vehicleInfo);
        }
        // 设置界面
        fillFields();
        // 绑定事件
        vehicleTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVehicleTypePicker();
            }
        });
        gearBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGearBoxPicker();
            }
        });
        fuelTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFuelTypePicker();
            }
        });
        //gear box types
        gearBoxNames = new String[10];
        gearBoxKinds = new int[10];
        gearBoxKinds[0] = 1;
        gearBoxNames[0] = ToastUtil.getGearBoxKindName(this, 1);
        gearBoxKinds[1] = 2;
        gearBoxNames[1] = ToastUtil.getGearBoxKindName(this, 2);
        gearBoxKinds[2] = 3;
        gearBoxNames[2] = ToastUtil.getGearBoxKindName(this, 3);
        gearBoxKinds[3] = 4;
        gearBoxNames[3] = ToastUtil.getGearBoxKindName(this, 4);
        gearBoxKinds[4] = 5;
        gearBoxNames[4] = ToastUtil.getGearBoxKindName(this, 5);
        gearBoxKinds[5] = 6;
        gearBoxNames[5] = ToastUtil.getGearBoxKindName(this, 6);
        gearBoxKinds[6] = 7;
        gearBoxNames[6] = ToastUtil.getGearBoxKindName(this, 7);
        gearBoxKinds[7] = 8;
        gearBoxNames[7] = ToastUtil.getGearBoxKindName(this, 8);
        gearBoxKinds[8] = 9;
        gearBoxNames[8] = ToastUtil.getGearBoxKindName(this, 9);
        gearBoxKinds[9] = 255;
        gearBoxNames[9] = ToastUtil.getGearBoxKindName(this, 255);
        //gas types
        fuelTypeNames = new String[5];
        fuelTypeNames[0] = "90";
        fuelTypeNames[1] = "92";
        fuelTypeNames[2] = "93";
        fuelTypeNames[3] = "95";
        fuelTypeNames[4] = "97";
        gasKinds = new int[5];
        gasKinds[0] = 90;
        gasKinds[1] = 92;
        gasKinds[2] = 93;
        gasKinds[3] = 95;
        gasKinds[4] = 97;
        //fuel price
        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.addListener(envWarnListener);
        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.updateInfo();
        refreshFuelPrice();
    }

    /**
     * Fills the price field from the manager's info for gas kind 93, formatted with two decimals,
     * so 6.1 becomes "6.10". If that info has no oil type, the field gets the fixed text "5.96".
     * It runs once from onCreate and again after each successful listener callback, replacing the
     * field's text each time.
     */
    void refreshFuelPrice() {
        OLEnvWarnInfo envWarnInfo = new OLEnvWarnInfo();
        envWarnInfo = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(93);
        DecimalFormat df = new DecimalFormat("0.00");
        // A null or empty oil type is treated as no price data for that kind.
        if (envWarnInfo.mOilType != null && envWarnInfo.mOilType.length() > 0) {
            fuelPriceEdit.setText(df.format(envWarnInfo.mOilPrice));
        } else {
            fuelPriceEdit.setText("5.96");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_vehicle_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bResult = true;
        // Only the done item saves; any other item, such as home, is left to the base class.
        if (item.getItemId() == R.id.action_done_black) {
            saveVehicle();
        } else {
            bResult = super.onOptionsItemSelected(item);
        }
        return bResult;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keep-screen-on flag is added here only when the setting is on, and onPause always
        // clears it. The flag therefore follows the setting each time the screen returns.
        if (OLMgrCtrl.GetCtrl().SettingIsScreenLongLight()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // As the activity leaves the foreground, asks the input method to hide the soft keyboard
        // from the window of each of the three text fields.
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

        manager.hideSoftInputFromWindow(
                displacementEdit.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(
                fuelPriceEdit.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(
                distanceEdit.getWindowToken(), 0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate, so later updates no longer call
        // refreshFuelPrice on this activity.
        OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.removeListener(envWarnListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys match the ones onCreate reads from a restored bundle.
        outState.putParcelable("vehicleInfo", vehicleInfo);
        outState.putBoolean("ReqParamIsAddVehicle", addMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes come from the picker methods: 100 is the vehicle type screen, 101 the gear
        // box menu and 102 the fuel menu. Any other code goes to the base class.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // The type picker returns the type code itself, while the menus return a
                    // position. A missing extra yields 0, which validateInputs rejects as no
                    // vehicle type.
                    int vehicleType = data.getIntExtra("vehicleType", 0);
                    vehicleInfo.baseInfo.vehicleType = vehicleType;
                    vehicleTypeButton.setText(ToastUtil.getVehicleTypeName(this, vehicleInfo.baseInfo.vehicleType));
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    // ReturnIdxKey is the chosen row in gearBoxNames; for example, row 9 stores
                    // kind 255 and labels the button with that kind's name.
                    int idx = data.getIntExtra("ReturnIdxKey", 0);
                    vehicleInfo.baseInfo.gearBoxKind = gearBoxKinds[idx];
                    gearBoxButton.setText(ToastUtil.getGearBoxKindName(this, gearBoxKinds[idx]));
                }
                break;
            case 102:
                if (resultCode == RESULT_OK) {
                    int idx = data.getIntExtra("ReturnIdxKey", 0);
                    vehicleInfo.baseInfo.gasKind = gasKinds[idx];
                    fuelTypeButton.setText(Integer.toString(vehicleInfo.baseInfo.gasKind));
                    // Choosing a fuel kind replaces the price field with that kind's price when
                    // its data is loaded, written without fixed decimals (e.g. "5.9", not "5.90").
                    OLEnvWarnInfo envWarnInfo = OLMgrCtrl.GetCtrl().mMgrEnvWarnCtrl.getEnvWarnInfo(vehicleInfo.baseInfo.gasKind);
                    if (envWarnInfo.mOilType != null && envWarnInfo.mOilType.length() > 0)
                        fuelPriceEdit.setText("" + envWarnInfo.mOilPrice);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Saves only when validateInputs returns null; otherwise it shows that message as a long toast
     * and stays on screen. Validation must come first, because parseInputs calls Float.parseFloat
     * and Double.parseDouble, which throw NumberFormatException on empty or non-numeric text.
     */
    private void saveVehicle() {
        String errMsg = validateInputs();
        if (errMsg != null) {
            ToastUtil.showToastText(errMsg, Toast.LENGTH_LONG);
            return;
        }
        parseInputs();
        // Adding hands over the whole object. Editing writes the base and dynamic parts separately
        // under the vehicle's uuid.
        if (addMode) {
            OLMgrCtrl.GetCtrl().mMgrUser.AddVehicle(vehicleInfo);
        } else {
            OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleBaseInfo(vehicleInfo.uuid, vehicleInfo.baseInfo);
            OLMgrCtrl.GetCtrl().mMgrUser.ModifyVehicleDynaInfo(vehicleInfo.uuid, vehicleInfo.dynaInfo);
        }
        // No data intent is returned; the caller only receives RESULT_OK.
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Opens the vehicle type screen under request code 100; its result carries the chosen type
     * code.
     */
    private void openVehicleTypePicker() {
        Intent intent = new Intent();
        intent.setClass(this, ActivityVehicleType.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Passes the gear box names as the menu items. The chosen row comes back under code 101, and
     * the menu slides in with the menu_enter animation.
     */
    private void openGearBoxPicker() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("mMenuItems", gearBoxNames);
        Intent intent = new Intent();
        intent.setClass(this, ActivityMenu.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.menu_enter, 0);
    }

    /**
     * Same menu screen as the gear box picker, but listing fuelTypeNames and returning under code
     * 102.
     */
    private void openFuelTypePicker() {
        Bundle bundle = new Bundle();
        bundle.putStringArray("mMenuItems", fuelTypeNames);
        Intent intent = new Intent();
        intent.setClass(this, ActivityMenu.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.menu_enter, 0);
    }

    /**
     * Each input is filled only when its value is set (positive or non-zero), so a new vehicle
     * shows empty fields and unchanged button labels. Distance is shown as totalDist divided by
     * 1000 with integer division, so 12345 shows "12".
     */
    private void fillFields() {
        if (vehicleInfo.dynaInfo.totalDist > 0)
            distanceEdit.setText(Integer.toString(vehicleInfo.dynaInfo.totalDist / 1000));
        if (vehicleInfo.baseInfo.vehicleED > 0)
            displacementEdit.setText(Float.toString(vehicleInfo.baseInfo.vehicleED));
        if (vehicleInfo.baseInfo.vehicleType != 0)
            vehicleTypeButton.setText(ToastUtil.getVehicleTypeName(this, vehicleInfo.baseInfo.vehicleType));
        if (vehicleInfo.baseInfo.gearBoxKind != 0)
            gearBoxButton.setText(ToastUtil.getGearBoxKindName(this, vehicleInfo.baseInfo.gearBoxKind));
        if (vehicleInfo.baseInfo.gasKind != 0)
            fuelTypeButton.setText(Integer.toString(vehicleInfo.baseInfo.gasKind));
    }

    private void parseInputs() {
        // Inverse of the distance display in fillFields: "12.5" becomes Math.round(12500.0), which
        // is 12500, so up to three decimals of the typed value survive.
        vehicleInfo.dynaInfo.totalDist = (int) Math.round(Double.parseDouble(distanceEdit.getText().toString()) * 1000);
        vehicleInfo.baseInfo.vehicleED = Float.parseFloat(displacementEdit.getText()
                .toString());
        vehicleInfo.baseInfo.gasPrice = Float.parseFloat(fuelPriceEdit.getText()
                .toString());
    }

    /**
     * Checks in a fixed order and returns only the first failure. It first checks vehicle type,
     * gear box and gas kind, where 0 means unset. It then checks the displacement, price and
     * distance texts, each first for emptiness and then with ToastUtil.isValidDecimal. It returns
     * null when everything passes.
     */
    private String validateInputs() {
        String errMsg = null;
        if (vehicleInfo.baseInfo.vehicleType == 0)
            errMsg = getResources().getString(
                    R.string.UserRegCompleteVehicleInputError_VehicleTypeNull);
        else if (vehicleInfo.baseInfo.gearBoxKind == 0)
            errMsg = getResources().getString(
                    R.string.UserRegCompleteVehicleInputError_GearBoxNull);
        else if (vehicleInfo.baseInfo.gasKind == 0)
            errMsg = getResources().getString(
                    R.string.UserRegCompleteVehicleInputError_FuelTypeNull);
        else {
            String s = displacementEdit.getText().toString();
            if (s == null || s.length() == 0)
                errMsg = getResources().getString(
                        R.string.UserRegCompleteVehicleInputError_VehicleEDNull);
            else if (!ToastUtil.isValidDecimal(s))
                errMsg = getResources().getString(
                        R.string.UserRegCompleteVehicleInputError_VehicleEDRegule);
            else {
                s = fuelPriceEdit.getText().toString();
                if (s == null || s.length() == 0)
                    errMsg = getResources().getString(
                            R.string.UserRegCompleteVehicleInputError_FuelPriceNull);
                else if (!ToastUtil.isValidDecimal(s))
                    errMsg = getResources()
                            .getString(
                                    R.string.UserRegCompleteVehicleInputError_FuelPriceRegule);
                else {
                    s = distanceEdit.getText().toString();
                    if (s == null || s.length() == 0)
                        errMsg = getResources().getString(
                                R.string.UserRegCompleteVehicleInputError_DistNull);
                    else if (!ToastUtil.isValidDecimal(s))
                        errMsg = getResources().getString(
                                R.string.UserRegCompleteVehicleInputError_DistRegule);
                }
            }
        }
        return errMsg;
    }

    /**
     * 环保信息
     */
    public class EnvWarnListener implements IOLDelegate {
        /**
         * Called by the environment-info manager when an update finishes. A non-zero error leaves
         * the price field as it is.
         */
        @Override
        public void OnFinished(int error) {
            if (error == 0) {
                refreshFuelPrice();
            }
        }
    }
}
