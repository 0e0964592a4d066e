package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.BaseModel;
import cn.teltaren.xxt.bean.SchoolQyi;

import io.reactivex.j;

import java.util.List;

import retrofit2.p.e_2;
import retrofit2.p.o;

public interface HomeApi {
    String PRODUCT = "/mobile/product/";
    @e_2
    @o(PRODUCT + "schoolInterest")
   j<BaseModel<List<SchoolQyi>>> getSchoolQuanYi();
}
