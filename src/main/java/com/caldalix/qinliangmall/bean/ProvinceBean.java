/*
 * Three-level region tree: each province has a name and a list of CityBean, and each city has a
 * list of AreaBean.
 */
package com.caldalix.qinliangmall.bean;

import java.util.List;

public class ProvinceBean {
    private String name;
    private List<CityBean> cityList;
    /**
     * province is separate from name and has its own setter, so it can differ from the parsed
     * name.
     */
    private String province;

    /**
     * Returns the same name as getName().
     */
    public String getPickerViewText() {
        return name;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public static class CityBean {
        private String name;
        private List<AreaBean> area;

        public String getName() {
            return name;
        }

        public List<AreaBean> getArea() {
            return area;
        }
    }

    public static class AreaBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
