/*
 * Manages statement documents under /doc: filtered listing, fetch by id, listing published
 * documents, fetching the newest published version of a code, creating, changing publish status,
 * updating and deleting. Every handler delegates to the injected StatementDocManager and returns
 * its result unchanged, except create, which returns the document id. Most write and admin-list
 * endpoints carry @CertificateFilter with userType "M". Fetch by id uses the filter with no user
 * type. The published listing and latest-version lookups carry no filter annotation at all.
 */
package com.drarovia.training.controller;

import com.centit.support.algorithm.BooleanBaseOpt;
import com.drarovia.training.framework.auth.CertificateFilter;
import com.drarovia.training.framework.controller.BaseController;
import com.drarovia.training.framework.controller.WrapUpResponseBody;
import com.drarovia.training.framework.session.SessionDataUtils;
import com.drarovia.training.module.StatementDoc;
import com.drarovia.training.module.UserInfo;
import com.drarovia.training.service.StatementDocManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.Parameters;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 文档管理
 */
@Tag(name = "文档管理接口", description = "授权文档，协议，大事件等等文档")
@Controller
@RequestMapping("/doc")
public class StatementDocController extends BaseController {

    /**
     * Injected service behind every document endpoint in this controller.
     */
    @Autowired
    protected StatementDocManager statementDocManager;

    /**
     * 根据条件查询
     * @param docCode 编号
     * @param onlyLastVersion 是否仅仅显示最新的文档
     * @return list
     */
    @Operation(summary = "查询文档", description = "根据条件查询文档")
    @GetMapping("/list")
    @Parameters({
        // Both query parameters are optional; a missing docCode reaches the manager as null.
        @Parameter(name = "docCode", description = "文档编号", required = false),
        @Parameter(name = "onlyLastVersion", description = "是否仅仅显示最新的文档", required = false)
    })
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public List<StatementDoc> listDoc(String docCode,
                                String onlyLastVersion) {

        // A missing onlyLastVersion falls back to false, so every version is listed; for example,
        // onlyLastVersion=true narrows the result to the newest versions.
        return statementDocManager.listStatementDocs(docCode, BooleanBaseOpt.castObjectToBoolean(onlyLastVersion, false));
    }

    @Operation(summary = "根据主键获取文档", description = "根据主键获取文档")
    @GetMapping("/byId/{docId}")
    @Parameter(name = "docId", description = "文档ID", required = true)
    @WrapUpResponseBody
    @CertificateFilter()
    public StatementDoc getDocById(@PathVariable("docId") String docId) {

        return statementDocManager.getStatementDocById(docId);
    }

    @Operation(summary = "列举所有已发布的文档列表", description = "列举所有已发布的文档列表")
    @GetMapping("/listPublished")
    @WrapUpResponseBody
    public List<StatementDoc> listPublishedDoc() {

        return statementDocManager.listPublishedDoc();
    }

    @Operation(summary = "根据code获取最新的已发布版本", description = "根据code获取最新的已发布版本")
    @GetMapping("/lastVersion/{docCode}")
    @Parameter(name = "docCode", description = "文档编号", required = true)
    @WrapUpResponseBody
    public StatementDoc getLastVersion(@PathVariable("docCode") String docCode) {

        // The published-version lookup itself is done by the manager; this handler only forwards
        // the path code.
        return statementDocManager.getLastPublishedVersion(docCode);
    }
    /**
     * 创建文档
     * @param statementDoc statementDoc
     */
    @Operation(summary = "创建文档", description = "创建文档")
    @PostMapping("/create")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public String createDoc(@RequestBody StatementDoc statementDoc,
                                   HttpServletRequest request) {

        UserInfo userInfo = SessionDataUtils.assertGetSessionUser(request);
        // The creator comes from the session user and overwrites any createUser sent in the body.
        statementDoc.setCreateUser(userInfo.getUserCode());
        statementDocManager.saveStatementDoc(statementDoc);
        // The id is read after saving, so an id assigned to the entity during the save is what the
        // client receives.
        return statementDoc.getDocId();
    }

    /**
     * 修改文档发布状态
     * @param statementDoc statementDoc
     */
    @Operation(summary = "修改文档发布状态", description = "修改文档发布状态")
    @PutMapping("/changePublished")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void changePublishedStatus(@RequestBody StatementDoc statementDoc) {
        // The whole posted document is forwarded; which of its fields change the publish status is
        // decided by the manager.
        statementDocManager.updatePublishedStatus(statementDoc);
    }

    /**
     * 修改文档
     * @param statementDoc statementDoc
     */
    @Operation(summary = "修改文档", description = "修改文档")
    @PutMapping("/update")
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void updateDoc(@RequestBody StatementDoc statementDoc) {
        // The body is passed through without setting any user field, unlike create, which stamps
        // createUser.
        statementDocManager.updateStatementDoc(statementDoc);
    }

    /**
     * 删除文档
     * @param docId string
     */
    @Operation(summary = "删除文档", description = "删除文档")
    @DeleteMapping("/delete/{docId}")
    @Parameter(name = "docId", description = "文档ID", required = true)
    @WrapUpResponseBody
    @CertificateFilter(userType = "M")
    public void deleteDoc(@PathVariable("docId") String docId
                                   ) {
        // Deletion is by id only; the handler returns nothing, so the wrapped response carries no
        // document data.
        statementDocManager.deleteStatementDoc(docId);
    }

}
