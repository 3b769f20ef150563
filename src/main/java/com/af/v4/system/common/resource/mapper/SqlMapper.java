/*
 * Mapper for SQL resources, bound from resource.sql[n].alias and resource.sql[n].path entries and
 * labelled "SQL" as its resource type.
 */
package com.af.v4.system.common.resource.mapper;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * SQL资源映射
 */
@Component
public class SqlMapper extends AbstractResourceMapper<AbstractResourceMapper.CommonResource> {

    public SqlMapper(Environment environment) {
        super(environment, "resource.sql", CommonResource.class);
    }

    @Override
    public String getResType() {
        return "SQL";
    }
}
