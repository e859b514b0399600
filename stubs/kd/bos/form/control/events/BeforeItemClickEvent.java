// Stand-in for the Kingdee Cosmic platform's class of this name: a toolbar click that a plug-in may cancel.
package kd.bos.form.control.events;

public class BeforeItemClickEvent {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
