/*
 * Checks field encryption on @Crypt fields across single beans, lists, arrays, Example query
 * criteria and database rows given as maps. Expected ciphertext is computed with AESUtils.encrypt
 * rather than written out, so the tests do not depend on the key. metadata builds encrypt and
 * decrypt adapters from a @Crypt instance. The Example and row tests use the common-mapper
 * adapters, selected by mapper method name or by entity class.
 */
package cn.syvatec.zdygj.core.cryption.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import cn.syvatec.zdygj.core.annotations.Crypt;
import cn.syvatec.zdygj.core.cryption.mybatis.adapter.CommonMapperDecryptAdapter;
import cn.syvatec.zdygj.core.cryption.mybatis.adapter.CommonMapperEncryptAdapter;
import cn.syvatec.zdygj.core.cryption.mybatis.adapter.SimpleMethodDecryptAdapter;
import cn.syvatec.zdygj.core.cryption.mybatis.adapter.SimpleMethodEncryptAdapter;
import cn.syvatec.zdygj.core.entity.zdyjk.ZdyjkTokenDO;
import cn.syvatec.zdygj.core.mybatis.mapper.Example;
import cn.syvatec.zdygj.core.mybatis.utils.AnnotationsUtils;
import cn.syvatec.zdygj.core.utils.AESUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import org.junit.Test;

/**
 * The field encryption library as a caller uses it: @Crypt fields encrypted on the way in, decrypted on the way out.
 */
public class MethodCryptMetadataTest {

    public static class Person {
        @Crypt
        public String idcard;
        public String name;
        @Crypt
        public String zjHm;
    }

    private static Person person(String idcard, String name) {
        Person p = new Person();
        p.idcard = idcard;
        p.name = name;
        return p;
    }

    private static MethodCryptMetadata metadata() throws Exception {
        // The annotation is read from idcard only because the simple adapters take a Crypt
        // instance in their constructors.
        Crypt crypt = Person.class.getField("idcard").getAnnotation(Crypt.class);
        MethodCryptMetadata metadata = new MethodCryptMetadata();
        metadata.setMethodEncryptAdapter(new SimpleMethodEncryptAdapter(crypt));
        metadata.setMethodDecryptAdapter(new SimpleMethodDecryptAdapter(crypt));
        return metadata;
    }

    @Test
    public void beanIsStoredEncryptedAndReadBackPlain() throws Exception {
        MethodCryptMetadata metadata = metadata();
        Person plain = person("320101199001011234", "zhang");

        // encrypt must return a separate object: stored holds ciphertext, while plain, checked
        // below, keeps its clear value.
        Person stored = (Person) metadata.encrypt(plain);
        assertNotEquals("320101199001011234", stored.idcard);
        // For this equality to hold, encryption must give the same ciphertext for the same input
        // on every call.
        assertEquals(AESUtils.encrypt("320101199001011234"), stored.idcard);
        // Fields without @Crypt pass through unchanged.
        assertEquals("zhang", stored.name);
        assertEquals("320101199001011234", plain.idcard);

        Person read = (Person) metadata.decrypt(stored);
        assertEquals("320101199001011234", read.idcard);
        assertEquals("zhang", read.name);
    }

    @Test
    public void listAndArrayOfBeansRoundTrip() throws Exception {
        MethodCryptMetadata metadata = metadata();
        List<Person> list = new ArrayList<>();
        list.add(person("a-1", "n1"));
        list.add(person("a-2", "n2"));

        // The second element is checked as well, showing that every element is encrypted and not
        // only the first.
        List<Person> storedList = (List<Person>) metadata.encrypt(list);
        assertNotEquals("a-2", storedList.get(1).idcard);
        List<Person> readList = (List<Person>) metadata.decrypt(storedList);
        assertEquals("a-1", readList.get(0).idcard);
        assertEquals("a-2", readList.get(1).idcard);
        assertEquals("n2", readList.get(1).name);

        // A null element in an array passes through as null in both directions instead of
        // throwing.
        Object[] storedArray = (Object[]) metadata.encrypt(new Person[]{person("b-1", "m1"), null});
        assertNotEquals("b-1", ((Person) storedArray[0]).idcard);
        Object[] readArray = (Object[]) metadata.decrypt(storedArray);
        assertEquals("b-1", ((Person) readArray[0]).idcard);
        assertEquals(null, readArray[1]);
    }

    @Test
    public void exampleCriterionOnCryptFieldIsEncrypted() throws Exception {
        Example example = new Example(Person.class);
        example.createCriteria().andEqualTo("idcard", "c-1").andEqualTo("name", "n");
        Map<String, Object> param = new HashMap<>();
        param.put("example", example);

        // The adapter is chosen by the mapper method name and finds the Example under example; the
        // result also carries the rewritten Example under param2.
        Map<String, Object> result = (Map<String, Object>) new CommonMapperEncryptAdapter("selectByExample").doEncrypt(param);
        Example rewritten = (Example) result.get("example");
        List<Example.Criterion> criteria = rewritten.getOredCriteria().get(0).getCriteria();
        // The condition keeps the property name idcard and its operator; only the value is swapped
        // for ciphertext.
        assertEquals("idcard =", criteria.get(0).getCondition());
        assertEquals(AESUtils.encrypt("c-1"), criteria.get(0).getValue());
        assertEquals("n", criteria.get(1).getValue());
        assertEquals(rewritten, result.get("param2"));
        // The caller's own Example still holds the clear value, so the adapter rewrites a copy.
        assertEquals("c-1", example.getOredCriteria().get(0).getCriteria().get(0).getValue());
    }

    @Test
    public void exampleCriteriaKeepPropertyAndOperator() throws Exception {
        Example example = new Example(Person.class);
        // Covers =, <> and in. For in, each list element is encrypted on its own, so the value
        // stays a list of two ciphertexts.
        example.createCriteria().andEqualTo("zjHm", "z-1").andNotEqualTo("idcard", "c-1").andIn("idcard", Arrays.asList("c-2", "c-3"));
        Map<String, Object> param = new HashMap<>();
        param.put("example", example);

        Example rewritten = (Example) ((Map<String, Object>) new CommonMapperEncryptAdapter("selectByExample").doEncrypt(param)).get("example");
        List<Example.Criterion> criteria = rewritten.getOredCriteria().get(0).getCriteria();
        assertEquals("zjHm =", criteria.get(0).getCondition());
        assertEquals(AESUtils.encrypt("z-1"), criteria.get(0).getValue());
        assertEquals("idcard <>", criteria.get(1).getCondition());
        assertEquals(AESUtils.encrypt("c-1"), criteria.get(1).getValue());
        assertEquals("idcard in", criteria.get(2).getCondition());
        assertEquals(Arrays.asList(AESUtils.encrypt("c-2"), AESUtils.encrypt("c-3")), criteria.get(2).getValue());
    }

    @Test
    public void rowsAreDecrypted() throws Exception {
        Map<String, Object> row = new HashMap<>();
        // Row keys are upper case, as a database returns them; IDCARD comes back as idcard and
        // decrypted, NAME as name unchanged.
        row.put("IDCARD", AESUtils.encrypt("d-1"));
        row.put("NAME", "n");
        List<Map> rows = new ArrayList<>();
        rows.add(row);
        CommonMapperDecryptAdapter adapter = new CommonMapperDecryptAdapter(Person.class);

        // A list of rows comes back as a list of maps, while a single row passed alone comes back
        // as a Person bean.
        List<Map> read = (List<Map>) adapter.doDecrypt(rows);
        assertEquals("d-1", read.get(0).get("idcard"));
        assertEquals("n", read.get(0).get("name"));

        Person one = (Person) adapter.doDecrypt(row);
        assertNotNull(one);
        assertEquals("d-1", one.idcard);
    }

    @Test
    public void clobRowKeepsLineBreaks() throws Exception {
        Map<String, Object> row = new HashMap<>();
        // A CLOB value is read into a String whole, with \n and \r\n kept exactly.
        row.put("NAME", new SerialClob("l1\nl2\r\n".toCharArray()));
        Person one = (Person) new CommonMapperDecryptAdapter(Person.class).doDecrypt(row);
        assertEquals("l1\nl2\r\n", one.name);
    }

    @Test
    public void idSetterIsFound() throws Exception {
        // getIdSetter finds the setter of the entity's id property, which for ZdyjkTokenDO is
        // setId(String).
        assertEquals(ZdyjkTokenDO.class.getMethod("setId", String.class), AnnotationsUtils.getIdSetter(new ZdyjkTokenDO()));
    }
}
