package cn.lanriza.api.kmip.object.material;

/**
 * 密钥材料标签
 */
public interface Material {
}
