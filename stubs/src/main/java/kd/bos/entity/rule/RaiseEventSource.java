// Stand-in of the form platform: the rows a form rule event is raised on (the stand-in's forms have no rules to read it).
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource {

    public RaiseEventSource(RaiseEventType eventType, List<RowDataEntity> rows, EntityType entityType) {
    }
}
