/*
 * Shows a speech recognition screen. onCreate fills a text view with the known action names and
 * the command list from SpeechManager, then tells SpeechManager to start listening.
 */
package com.telsano.playtour;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.telsano.recognize.net.IntentDefinition;
import com.telsano.model.RecognizeResult;
import com.telsano.diag.net.SpeechManager;

public class ActivityRecognize extends ActivityChildBase {

    RecognizeView recognizeView;
    TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognize);
        Toolbar toolbar = (Toolbar)findViewById(R.id.id_tool_bar);
        toolbar.setTitle("语音识别");
        setupToolbar(toolbar);

        recognizeView=  (RecognizeView)findViewById(R.id.view_graph);
        contentText = (TextView)findViewById(R.id.tv_content);

        contentText.setText(buildRecognizeText());

        SpeechManager.getInstance().startListening();
    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's home arrow closes the screen. Other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Builds the text by concatenation: a header, one numbered line per action name, then one line
     * per command. For example, names A and B plus one definition with command X and action Y give
     * "Recognize :\r\n1TH A\r\n2TH B\r\n\r\nCmd:\r\nX Y".
     */
    private String buildRecognizeText(){

        String ret = "Recognize :\r\n";
        for ( int i = 0
             ;i < RecognizeResult.actionNames.length
             ;i++
             ){
            ret += (i + 1) + "TH " + RecognizeResult.actionNames[i]  +"\r\n" ;
        }

        ret += "\r\nCmd:";

        for (IntentDefinition definition:SpeechManager.getInstance().loadCommands()
             ) {
            ret+="\r\n"+ definition.getCommand() +" "+definition.getAction();
        }

        return ret;
    }
}
