package com.veldelin.simpleness.entity;

/**
 * Plain public fields with no checks. Unset strings stay null and goodsPrice stays 0.
 */
public class PayInfo {
    public String goodsType;//商品类型
    public String payMode;//支付类型
    public String goodsId;//商品ID
    public String goodsSource;//商品来源
    public String voucherNo;//优惠券编号（可选）
    public String goodName;//商品名称
    public double  goodsPrice;//商品价格
    public String  couponId ;//优惠券ID
    public long themeId;//课程专辑或课程包ID
    public int payGoodsType;
}
