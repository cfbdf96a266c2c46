package com.cyvivan.calling.common.api.model;

/**
 * One top-up amount offered by the denomination lists.
 */
public class DenominationModel {
    private String amount;
    private String prodid;
    private String productId;

    /**
     * amount is the topup_amount text, prodid the "currency" value of the row, and productId
     * its product_id. All are kept as given.
     */
    public DenominationModel(String amount, String prodid, String productId) {
        this.amount = amount;
        this.prodid = prodid;
        this.productId = productId;
    }

    public String getAmount() {
        return amount;
    }

    public String getProdid() {
        return prodid;
    }

    public String getProductId() {
        return productId;
    }
}
