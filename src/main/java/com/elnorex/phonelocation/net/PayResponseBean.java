package com.elnorex.phonelocation.net;

import com.elnorex.phonelocation.bean.LocationResponseBean.Head;

/**
 * The server's pay-order answer: head resultCode "0" with the platform ("1000" Alipay, "2000"
 * WeChat) and the order string for it; a null head when the request failed. The head is the one
 * of the home-region answer.
 */
public class PayResponseBean {
    private Head head;
    private Data data;

    public Head getHead() {
        return head;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String payplatformno;
        private String payorder;

        public String getPayplatformno() {
            return payplatformno;
        }

        public String getPayorder() {
            return payorder;
        }
    }
}
