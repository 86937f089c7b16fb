/*
 * Exposes the VIP purchase endpoints under /order: a user's purchase history, card batch and
 * unsold card listings, batch card creation, card sale, redemption code lookup, redemption, and
 * direct sale to a user. Every handler hands its work to the injected VipOrderManager. Handlers
 * that act for the caller first read the session user with assertGetSessionUser and write that
 * user's code into the request body (creator, sales staff or linked user), replacing any value the
 * client sent. Listing handlers pass one PageDesc to the manager and then to createResult, so
 * paging details recorded during the query reach the response.
 */
package com.drarovia.training.controller;

import com.centit.support.database.utils.PageDesc;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.common.PageQueryResult;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.PurchaseRecord;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.module.VipCard;
import com.drarovia.training.module.VipCardBatch;
import com.drarovia.training.service.VipOrderManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * OrderController  用户购买信息，延长VIP时间
 */
@Tag(name= "购买VIP接口", description = "用户购买信息，延长VIP时间")
@Controller
@RequestMapping("/order")
public class OrderController extends BaseController {

    /**
     * Injected service that carries out every order operation; the controller itself holds no
     * other state.
     */
    @Autowired
    protected VipOrderManager vipOrderManager;


    @Operation(summary = "查询用户历史订单", description = "查询用户历史订单")
    @GetMapping("/user")
    @WrapUpResponseBody
    @CertificateFilter
    public PageQueryResult<PurchaseRecord> listUserOrder(PageDesc pageDesc,
                                                         HttpServletRequest request) {
        // The user code comes from the session, not from a parameter, so a caller can only list
        // their own purchase records.
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        List<PurchaseRecord> recordList = vipOrderManager.listUserOrder(currentUser.getUserCode(), pageDesc);
        return PageQueryResult.createResult(recordList, pageDesc);
    }


    @Operation(summary = "查看卡片批次", description = "查看卡片批次")
    @GetMapping("/batch")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public PageQueryResult<VipCardBatch> listBatch(PageDesc pageDesc,
                                                   HttpServletRequest request) {
        // All request parameters are collected into the filter map, so any query string key
        // reaches the manager as a filter alongside the paging fields.
        List<VipCardBatch> recordList = vipOrderManager.listCardBatch(
            BaseController.collectRequestParameters(request), pageDesc);
        return PageQueryResult.createResult(recordList, pageDesc);
    }


    @Operation(summary = "查询待销售VIP卡", description = "查询待销售VIP卡")
    @GetMapping("/card")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public PageQueryResult<VipCard> listCards(PageDesc pageDesc,
                                                       HttpServletRequest request) {
        // Uses the same parameter-collection approach as the batch listing, but the manager's
        // listCard method picks which cards come back.
        List<VipCard> recordList = vipOrderManager.listCard(
            BaseController.collectRequestParameters(request), pageDesc);
        return PageQueryResult.createResult(recordList, pageDesc);
    }

    @Operation(summary = "批量生成VIP卡信息", description = "批量生成VIP卡信息")
    @PostMapping("/create")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public String generateVipCard(@RequestBody VipCardBatch vipCardBatch,
                                   HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // The creator is overwritten from the session, so a creator field in the posted batch
        // never takes effect.
        vipCardBatch.setCreator(currentUser.getUserCode());
        return vipOrderManager.generateVipCard(vipCardBatch);
    }

    @Operation(summary = "销售 VIP CARD 生成兑换码并返回", description = "销售 VIP CARD 生成兑换码并返回")
    @PostMapping("/sell")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public String sellVipCard(@RequestBody VipCard vipCard,
                                  HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // The seller is recorded as the signed-in operator whatever the body contains; the
        // manager's return value is passed back to the client as the plain string result.
        vipCard.setSalesStaff(currentUser.getUserCode());
        return vipOrderManager.sellVipCard(vipCard);
    }

    @Operation(summary = "查询卡片兑换码", description = "查询卡片兑换码")
    @PostMapping("/viewPin")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public String viewVipCardPin(@RequestBody VipCard vipCard) {
        // Only cardId is read from the posted card; every other field in the body is ignored.
        return vipOrderManager.viewVipCardPin(vipCard.getCardId());
    }

    @Operation(summary = "用户使用VIP卡，兑换VIP卡", description = "用户使用VIP卡，兑换VIP卡")
    @PostMapping("/use")
    @WrapUpResponseBody
    @CertificateFilter
    public Date linkUserVipCard(@RequestBody VipCard vipCard,
                              HttpServletRequest request) {
        // Redemption binds the card to the caller's own user code, set from the session before the
        // manager runs.
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        vipCard.setLinkedUser(currentUser.getUserCode());
        Date vipPeriodDate = vipOrderManager.linkUserVipCard(vipCard);
        // The new VIP end date is copied onto the session user and stored back, so later requests
        // in this session see the extended date without reloading the user.
        currentUser.setVipPeriodDate(vipPeriodDate);
        SessionDataUtils.setSessionUser(request, currentUser);
        return vipPeriodDate;
    }

    @Operation(summary = "直接销售给用户，销售的同时绑定到用户", description = "直接销售给用户，销售的同时绑定到用户")
    @PostMapping("/sellToUser")
    @WrapUpResponseBody
    @CertificateFilter(userType = "O")
    public Date sellVipCardToUser(@RequestBody VipCard vipCard,
                              HttpServletRequest request) {
        UserInfo currentUser = SessionDataUtils.assertGetSessionUser(request);
        // Unlike /use, the session user is stored as the seller here, and the session is not
        // updated, because the linked user is whoever the body names.
        vipCard.setSalesStaff(currentUser.getUserCode());
        return vipOrderManager.sellVipCardToUser(vipCard);
    }

}
