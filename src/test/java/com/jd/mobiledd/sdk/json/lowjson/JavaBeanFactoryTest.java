package com.jd.mobiledd.sdk.json.lowjson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The binding of HTTP replies into the Iep classes by their @JsonName / @JsonKey fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JavaBeanFactoryTest {

    @Test
    public void replyFillsInheritedKeysListsOfNestedClassesAndNumbers() {
        IepChatList list = JavaBeanFactory.parseJSON2Object("{\"code\":1,\"msg\":\"ok\",\"body\":[{\"id\":\"w9\","
                + "\"status\":1,\"ts\":1714970000000,\"nickname\":\"Ann\",\"brands\":[{\"brandName\":\"B1\"}]},"
                + "{\"id\":\"w8\",\"ts\":5}]}", IepChatList.class);

        assertEquals(1, list.code);
        assertEquals("ok", list.msg);
        assertEquals(2, list.body.size());
        IepChatList.Body first = list.body.get(0);
        assertEquals("w9", first.id);
        assertEquals(1, first.status);
        assertEquals(1714970000000L, first.ts);
        assertEquals("Ann", first.nickname);
        assertEquals("B1", first.brands.get(0).brandName);
        // a small number arrives as an int and still fills the long field
        assertEquals(5L, list.body.get(1).ts);
    }

    @Test
    public void nestedObjectIsBoundAndAMismatchedValueLeavesItsField() {
        IepGetProduct product = JavaBeanFactory.parseJSON2Object("{\"code\":1,\"body\":{\"id\":7,\"name\":\"Pen\","
                + "\"price\":12.5,\"comment\":{\"count\":3,\"score\":4},\"imgLocalPath\":\"/x\"}}", IepGetProduct.class);

        assertEquals(7L, product.body.id);
        assertEquals("Pen", product.body.name);
        assertEquals(3, product.body.comment.count);
        assertEquals(4, product.body.comment.score);
        // price is a string field: a number leaves it unset; a field without a key is not bound
        assertNull(product.body.price);
        assertNull(product.body.imgLocalPath);
    }
}
