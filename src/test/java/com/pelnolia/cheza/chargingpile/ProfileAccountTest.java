/*
 * Tests the car and Renzheng screens reached from MineActivity, plus the ToolUtil rules for ID
 * numbers and masked phones. setUp starts TestSupport.server(), logs in and opens MineActivity, so
 * every test begins from a signed-in profile. Verification is confirmed in three places: the label
 * and its clickability on MineActivity, the user that SharePreUtil stores, and the user that the
 * oauth/token call returns after logging in again.
 */
package com.pelnolia.cheza.chargingpile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnolia.cheza.chargingpile.active.CarActivity;
import com.pelnolia.cheza.chargingpile.active.MineActivity;
import com.pelnolia.cheza.chargingpile.active.RenzhengActivity;
import com.pelnolia.cheza.chargingpile.utils.SharePreUtil;
import com.pelnolia.cheza.chargingpile.utils.ToolUtil;
import com.pelnolia.cheza.chargingpile.vo.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** My car, the real-name check, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAccountTest {
    private Login login;
    private MineActivity mine;

    @Before
    public void setUp() {
        TestSupport.server();
        login = TestSupport.login(RuntimeEnvironment.getApplication());
        mine = TestSupport.open(MineActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void myCarShowsThePlateAndModelGivenAtRegistration() {
        mine.findViewById(R.id.tv_ac_mine_car).performClick();
        final CarActivity car = TestSupport.next(mine, CarActivity.class);
        // The plate is polled because it may arrive after CarActivity opens; the model is read
        // only once the plate is there.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(car.findViewById(R.id.tv_ac_car_num)).equals("京A12345");
            }
        });
        assertEquals("Model E", text(car.findViewById(R.id.tv_ac_car_type)));
    }

    @Test
    public void realNameCheckRefusesABadNumberAndMarksTheAccountVerified() {
        // The profile's phone label is the masked form of the login's phone.
        assertEquals(ToolUtil.getMosaicPhone(login.getUser().getPhone()), text(mine.findViewById(R.id.tv_ac_mine_phone)));
        mine.findViewById(R.id.ll_ac_mine_renzheng).performClick();
        final RenzhengActivity renzheng = TestSupport.next(mine, RenzhengActivity.class);
        EditText name = renzheng.findViewById(R.id.et_ac_renzheng_name);
        EditText number = renzheng.findViewById(R.id.et_ac_renzheng_idnum);
        View done = renzheng.findViewById(R.id.right_text);

        // With both fields empty, the emptiness toast comes before any ID check.
        done.performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        number.setText("110105194912310021");
        done.performClick();
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        // An invalid number keeps the screen open.
        assertFalse(renzheng.isFinishing());

        // A lowercase x ending is accepted; idCardRules shows the uppercase form passes too.
        number.setText("11010519491231002x");
        done.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return renzheng.isFinishing();
            }
        });
        // The result reaches MineActivity only through returnResult, so the label and clickability
        // are read after it.
        TestSupport.returnResult(mine, renzheng);
        assertEquals("已认证", text(mine.findViewById(R.id.tv_ac_mine_renzheng)));
        assertFalse(mine.findViewById(R.id.ll_ac_mine_renzheng).isClickable());
        assertEquals("1", SharePreUtil.getUserInfo(mine).getUser().getAuthentication());
        // A fresh login with Basic credentials reads the server's copy of the user, which must
        // also show authentication 1.
        assertEquals("1", TestSupport.call("oauth/token", TestSupport.credentials("Basic",
                login.getUser().getPhone(), TestSupport.PASSWORD)).getJSONObject("user").getString("authentication"));
    }

    @Test
    public void idCardRules() throws Exception {
        // An empty string means valid; the 18-digit form ending in X or x and the 15-digit form
        // all pass.
        assertEquals("", ToolUtil.IDCardValidate("11010519491231002X"));
        assertEquals("", ToolUtil.IDCardValidate("11010519491231002x"));
        assertEquals("", ToolUtil.IDCardValidate("440304198506151237"));
        assertEquals("", ToolUtil.IDCardValidate("110105491231002"));
        String length = "身份证号码长度应该为15位或18位";
        // Both 16 and 19 characters fail the length rule.
        assertEquals(length, ToolUtil.IDCardValidate("1101051949123100"));
        assertEquals(length, ToolUtil.IDCardValidate("11010519491231002X1"));
        // Each of the remaining numbers breaks one rule, and the assertion pins the message that
        // rule yields.
        assertEquals("身份证15位号码都应为数字，18位号码除最后一位外都应为数字",
                ToolUtil.IDCardValidate("1101051949123100AX"));
        assertEquals("身份证月份无效", ToolUtil.IDCardValidate("110105200013010013"));
        assertEquals("身份证日期无效", ToolUtil.IDCardValidate("11010519900230001X"));
        assertEquals("身份证生日不在有效范围", ToolUtil.IDCardValidate("110105299901010011"));
        assertEquals("身份证地区编码错误", ToolUtil.IDCardValidate("990105194912310021"));
        assertEquals("身份证无效，不是合法的身份证号码", ToolUtil.IDCardValidate("440304198506151230"));
        assertEquals("身份证无效，不是合法的身份证号码", ToolUtil.IDCardValidate("110105194912310029"));
    }

    @Test
    public void maskedPhoneKeepsFirstThreeAndLastFourDigits() {
        // 11 digits keep the first 3, then ****, then the last 4; a six-character string comes
        // back unchanged, and null gives the empty string.
        assertEquals("138****5678", ToolUtil.getMosaicPhone("13812345678"));
        assertEquals("123456", ToolUtil.getMosaicPhone("123456"));
        assertEquals("", ToolUtil.getMosaicPhone(null));
    }
}
