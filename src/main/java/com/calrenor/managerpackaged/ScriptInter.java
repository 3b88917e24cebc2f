/*
 * Bridges page script calls to a Java listener: each @JavascriptInterface method passes its
 * arguments unchanged to the JSInterface set through setJSInterface, which returns this so it can
 * be chained after the constructor.
 */
package com.calrenor.managerpackaged;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 网页通过 androidJs 调用的接口，交给 JSInterface 处理
 */
public class ScriptInter {
    private JSInterface jsInterface;

    public ScriptInter(Context mContext) {
    }

    /**
     * Must be set before the page calls either method, since both dereference jsInterface.
     */
    public ScriptInter setJSInterface(JSInterface jsInterface) {
        this.jsInterface = jsInterface;
        return this;
    }

    @JavascriptInterface
    public void adjustEvent(String eventname, String detail) {
        jsInterface.adjustEvent(eventname, detail);
    }

    /**
     * Overload for events without detail; a page selects it by passing a single argument.
     */
    @JavascriptInterface
    public void adjustEvent(String eventname) {
        jsInterface.adjustEvent(eventname);
    }

    public interface JSInterface {
        void adjustEvent(String eventname, String detail);

        void adjustEvent(String eventname);
    }
}
