/*
 * Implements a MyBatis plugin on Executor.query that moves row skipping into the database. When a
 * query carries its own RowBounds and the dialect supports limits, it rewrites the bound SQL with
 * the dialect's limit string and wraps that in a copied MappedStatement. It then resets RowBounds
 * to the default so MyBatis does not skip rows a second time. The dialect defaults to MYSQL and
 * can be replaced through the plugin property "dialect"; MybatisRepo also calls getDialect to
 * build count SQL.
 */
package cn.syvatec.zdygj.core.mybatis.page;

import cn.syvatec.zdygj.core.ex.AppException;
import cn.syvatec.zdygj.core.mybatis.page.dialect.DatabaseDialectShortName;
import cn.syvatec.zdygj.core.mybatis.page.dialect.Dialect;
import cn.syvatec.zdygj.core.mybatis.page.dialect.MySQLDialect;

import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 物理分页插件：查询带 RowBounds 时，由方言改写为分页SQL
 */
@Intercepts({@Signature(type = Executor.class, method = "query",
        args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class})})
public class PaginationInterceptor implements Interceptor {

    // Set by setProperties; in getDialect only MYSQL resolves to a dialect.
    private DatabaseDialectShortName dialectName = DatabaseDialectShortName.MYSQL;

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object[] args = invocation.getArgs();
        RowBounds rowBounds = (RowBounds) args[2];
        Dialect dialect = getDialect();
        // This compares against the shared DEFAULT instance by identity, so only callers that
        // passed their own RowBounds are paged.
        if (rowBounds == RowBounds.DEFAULT || !dialect.supportsLimit()) {
            return invocation.proceed();
        }
        MappedStatement ms = (MappedStatement) args[0];
        // The SQL is built from the real parameter object, so dynamic SQL parts are resolved
        // before the limit is appended.
        BoundSql boundSql = ms.getBoundSql(args[1]);
        String pageSql = dialect.getLimitString(boundSql.getSql(), rowBounds.getOffset(), rowBounds.getLimit());
        // The original parameter mappings are reused; MySQLDialect appends offset and limit as
        // literals, so the placeholders keep their order.
        BoundSql pageBoundSql = new BoundSql(ms.getConfiguration(), pageSql, boundSql.getParameterMappings(), args[1]);
        // Additional parameters, such as those created by foreach or bind, exist only on the
        // original BoundSql. They are copied across because otherwise the placeholders that refer
        // to them would have no value.
        for (ParameterMapping mapping : boundSql.getParameterMappings()) {
            if (boundSql.hasAdditionalParameter(mapping.getProperty())) {
                pageBoundSql.setAdditionalParameter(mapping.getProperty(), boundSql.getAdditionalParameter(mapping.getProperty()));
            }
        }
        // The lambda SqlSource ignores its argument and always returns the prepared page BoundSql.
        args[0] = copy(ms, parameterObject -> pageBoundSql);
        // Without this reset, the executor would also skip offset rows in the already limited
        // result. With offset 20 and limit 10, the query returns at most 10 rows, and skipping 20
        // more would leave none.
        args[2] = RowBounds.DEFAULT;
        return invocation.proceed();
    }

    // A new dialect object is created on each call; any other name throws AppException.
    public Dialect getDialect() {
        if (dialectName == DatabaseDialectShortName.MYSQL) {
            return new MySQLDialect();
        }
        throw new AppException("不支持的数据库方言：" + dialectName);
    }

    // Builds a statement with the same id and the listed settings taken from ms, but with the
    // given SQL source.
    private static MappedStatement copy(MappedStatement ms, SqlSource sqlSource) {
        MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId(), sqlSource, ms.getSqlCommandType())
                .resource(ms.getResource()).parameterMap(ms.getParameterMap()).resultMaps(ms.getResultMaps())
                .fetchSize(ms.getFetchSize()).timeout(ms.getTimeout()).statementType(ms.getStatementType())
                .resultSetType(ms.getResultSetType()).cache(ms.getCache()).flushCacheRequired(ms.isFlushCacheRequired())
                .useCache(ms.isUseCache());
        return builder.build();
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets whose type matches the @Signature, here Executor.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
        if (properties.getProperty("dialect") != null) {
            // The value is upper-cased before valueOf, so "mysql" works; a name with no matching
            // constant makes valueOf throw IllegalArgumentException.
            dialectName = DatabaseDialectShortName.valueOf(properties.getProperty("dialect").toUpperCase());
        }
    }
}
