/*
 * Serializable order-change command giving the related object, the object being moved, and its
 * serial number before and after the move.
 */
package com.drarovia.training.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "移动数据排序指令")
public class MoveDataOrderDto implements Serializable {
    private static final long serialVersionUID = 1L;
    @Schema(title = "关联对象ID")
    private String relationId;
    @Schema(title = "移动对象ID")
    private String objectId;
    /**
     * Boxed Integer serials, so either may be null when omitted.
     */
    @Schema(title = "移动前序号")
    private Integer fromSerial;
    @Schema(title = "移动后序号")
    private Integer toSerial;
}
