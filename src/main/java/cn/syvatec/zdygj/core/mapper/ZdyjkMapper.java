/*
 * Mapper interface that declares no methods.
 */
package cn.syvatec.zdygj.core.mapper;

public interface ZdyjkMapper {
}
