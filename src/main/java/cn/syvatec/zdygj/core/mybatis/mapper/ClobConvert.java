/*
 * Commons BeanUtils converter that turns a CLOB into its full text and any other non-null value
 * into its toString, ignoring the requested type.
 */
package cn.syvatec.zdygj.core.mybatis.mapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;

import org.apache.commons.beanutils.Converter;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClobConvert implements Converter {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityMapper.class);

    @Override
    public Object convert(Class type, Object value) {
        String res = null;
        if (value == null) {
            return null;
        }
        // An empty CLOB yields an empty string, not null, unlike blank values of other types.
        if (value instanceof Clob) {
            try (Reader inStream = ((Clob) value).getCharacterStream();
                 BufferedReader br = new BufferedReader(inStream)) {
                // Read as characters, not lines, so line breaks are kept as stored.
                res = IOUtils.toString(br);
            } catch (SQLException | IOException e) {
                // A read failure is only logged, so the result stays null.
                LOGGER.error(e.getMessage(), e);

            }
        } else {
            res = value.toString();
            // For example, "  " returns null, while " a " is returned untrimmed.
            if (res == null || res.trim().length() == 0) {
                return null;
            }
        }
        return res;
    }
}
