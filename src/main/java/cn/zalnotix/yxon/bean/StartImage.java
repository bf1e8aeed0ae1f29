/*
 * A bean with no fields, so BaseBean parsing sets nothing on it.
 */
package cn.zalnotix.yxon.bean;

public class StartImage extends BaseBean {
}
