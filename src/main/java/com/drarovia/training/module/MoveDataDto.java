/*
 * Serializable reorder command naming the related object's ID and its sequence number before and
 * after the move, with Lombok-generated accessors and equality.
 */
package com.drarovia.training.module;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

@Data
@Schema(name = "移动数据指令")
public class MoveDataDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(title = "关联对象ID")
    private String objectId;

    @Schema(title = "移动前序号")
    private Integer fromSerial;

    @Schema(title = "移动后序号")
    private Integer toSerial;
}
