// Stand-in for the Kingdee Cosmic platform's enum of this name: how a form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage
}
