// Stand-in for the longevitysoft Android plist library's PListXMLParser: hands the parsing on to
// dd-plist and gives the result to its PListXMLHandler.
package com.longevitysoft.android.xml.plist;

import android.util.Log;

import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.io.InputStream;

public class PListXMLParser {
    private PListXMLHandler handler;

    public void setHandler(PListXMLHandler handler) {
        this.handler = handler;
    }

    public PListXMLHandler getHandler() {
        return handler;
    }

    /** Parses a property list; throws IllegalStateException without a handler, IOException on a bad list. */
    public void parse(InputStream is) throws IOException {
        if (handler == null) {
            throw new IllegalStateException("No PListXMLHandler set");
        }
        try {
            handler.setRoot(PropertyListParser.parse(is));
            Log.d("PListXMLParser", "parsed " + handler.getPlist().getRootElement());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad property list: " + e.getMessage(), e);
        }
    }
}
