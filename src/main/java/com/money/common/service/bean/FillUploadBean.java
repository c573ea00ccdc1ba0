/*
 * Empty bean; uploadFills posts a list of them to /stats/fills.
 */
package com.money.common.service.bean;

public class FillUploadBean {
}
