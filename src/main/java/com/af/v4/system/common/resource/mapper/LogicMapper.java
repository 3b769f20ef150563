/*
 * Mapper for Logic resources, bound from resource.logic[n].alias and resource.logic[n].path
 * entries and labelled "Logic" as its resource type.
 */
package com.af.v4.system.common.resource.mapper;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Logic资源映射
 */
@Component
public class LogicMapper extends AbstractResourceMapper<AbstractResourceMapper.CommonResource> {

    public LogicMapper(Environment environment) {
        super(environment, "resource.logic", CommonResource.class);
    }

    @Override
    public String getResType() {
        return "Logic";
    }
}
