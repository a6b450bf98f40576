package com.brisalin.pay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.pay.bean.MessageResponseBean;

/**
 * One notice sent by the server with a purchase step ("messages" array), shown as a line of text.
 */
public class MessageItemLayout extends LinearLayout {

    TextView tviMessage;

    public MessageItemLayout(Context context, MessageResponseBean message) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.purchase_message_item_layout, this, true);
        tviMessage = (TextView) findViewById(R.id.tviMessage);
        // A null message shows as an empty line. The type is never displayed.
        tviMessage.setText(message.getMessage());
        // Kept as the tag so a caller can tell which message a row shows.
        setTag(message);
    }
}
