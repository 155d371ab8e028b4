/*
 * Exposes the DebugOverlay on-screen log to B4A. Initialize stores the BA and a height and passes
 * the height to DebugOverlay.setHeight, then log, clear and enqueueMessage each fetch the overlay
 * for the BA's context at that height and forward to it. Any of them called before Initialize has
 * no BA to take the context from.
 */
package de.torviro;

import android.support.annotation.NonNull;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import com.hannesdorfmann.debugoverlay.DebugOverlay;

@BA.Author("Max Example <max@mail.example>")
@BA.Version(1.01f)
@BA.ShortName("DebugOverlay")

public class DebugOverlayWrapper  extends AbsObjectWrapper<DebugOverlay> {
    private int height;
    private String eventName;
    private BA ba;

    public void Initialize(BA ba,String eventname,int height){
        this.height = height;
        this.ba = ba;
        DebugOverlay.setHeight(this.height);
    }

    public void log(String txt){
        DebugOverlay.with(ba.context,height).log(txt);
    }

    public void clear(){
        DebugOverlay.with(ba.context,height).clear();
    }

    /**
     * Forwards the text with its format arguments to the overlay's log, the same target as log.
     */
    public void enqueueMessage(@NonNull String txt, Object... args){
        DebugOverlay.with(ba.context,height).log(txt,args);
    }

}
