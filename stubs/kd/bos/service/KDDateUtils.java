// Stand-in for the Kingdee Cosmic platform's class of this name: hands on to commons-lang3 and java.util.
package kd.bos.service;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class KDDateUtils {

    public static Date addDays(Date date, int amount) {
        return DateUtils.addDays(date, amount);
    }

    public static Date now() {
        return new Date();
    }
}
