package com.jd.mobiledd.sdk.http.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TBaseProtocol.parse, which every reply of the screens' requests goes through. */
@RunWith(RobolectricTestRunner.class)
public class TBaseProtocolTest {

    /** Bodies sent as JSON text inside a string are unquoted before parsing; m_product_info keeps quoted arrays. */
    @Test
    public void parseUnquotesNestedJson() throws Exception {
        TBoOrderList orders = new TBoOrderList();
        orders.parse("{\"code\":1,\"body\":\"[{\\\"orderid\\\":\\\"9003\\\"}]\"}");
        assertEquals(1, orders.code);
        assertEquals("9003", orders.mIepOrderList.body.get(0).orderid);

        TBoGetProductInfo product = new TBoGetProductInfo();
        product.parse("{\"code\":1,\"type\":\"m_product_info\",\"body\":{\"name\":\"[Flagship] Kettle\",\"comment\":\"{\\\"count\\\":2}\"}}");
        assertEquals("[Flagship] Kettle", product.mIepGetProduct.body.name);
        assertEquals(2, product.mIepGetProduct.body.comment.count);
    }
}
