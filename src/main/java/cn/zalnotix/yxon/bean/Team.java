/*
 * An empty bean; parsing sets nothing because it declares no fields.
 */
package cn.zalnotix.yxon.bean;

public class Team extends BaseBean {
}
