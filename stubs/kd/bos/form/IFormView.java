// Stand-in for the Kingdee Cosmic platform's interface of this name: the form that the platform hands a plug-in.
package kd.bos.form;

public interface IFormView {

    void showTipNotification(String tip);
}
