package com.telsano.playtour.BleAssist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.telsano.playtour.ActivityChildBase;
import com.telsano.playtour.ToastUtil;
import com.telsano.playtour.R;
import com.telsano.playtour.RippleView;
import com.mobclick.android.MobclickAgent;

//蓝牙设备绑定页
public class ActivityBleAssistBind extends ActivityChildBase {
    private RippleView bindButton;
    private RippleView buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_assit_bind );
        Toolbar tb = (Toolbar) findViewById(R.id.id_tool_bar);
        tb.setTitle(R.string.VMActivityBleBind);
        setupToolbar(tb);

        bindButton = (RippleView)findViewById( R.id.rv_bind );
        buyButton = (RippleView)findViewById( R.id.rv_buy );
        bindButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                Intent intent = new Intent();
                intent.setClass( ActivityBleAssistBind.this,ActivityBleAssistSearch.class);
                // Request code 1 is the one onActivityResult checks to tell that the search chain
                // has finished.
                startActivityForResult(intent, 1);
            }
        });
        buyButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                MobclickAgent.onEvent(ActivityBleAssistBind.this,"ZhiDianBuy1");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://" + ToastUtil.getStringRes( ActivityBleAssistBind.this,R.string.BleBuyUrl));
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bleassist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        int id = item.getItemId();
        // The help item opens the help page and reports the item as handled; any other item is
        // passed to the base class, and its return value is used.
        if ( id == R.id.action_help ) {
            Intent intent = new Intent();
            intent.setClass( this, ActivityBleAssistHelp.class );
            startActivity( intent );
        } else {
            rc = super.onOptionsItemSelected( item );
        }
        return rc;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful search closes this page. A cancel or any other request code goes to
        // super, and the page stays open so the user can try again.
        if ( requestCode==1 && resultCode==RESULT_OK ) {
            setResult( RESULT_OK );
            finish();
        } else {
            super.onActivityResult( requestCode, resultCode, data );
        }
    }

}
