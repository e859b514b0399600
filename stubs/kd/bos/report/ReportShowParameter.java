// Stand-in for the Kingdee Cosmic platform's class of this name: what is needed to open a report.
package kd.bos.report;

import java.util.Map;

import kd.bos.form.OpenStyle;

public class ReportShowParameter {

    private String formId;

    private Map<String, Object> customParams;

    private final OpenStyle openStyle = new OpenStyle();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
