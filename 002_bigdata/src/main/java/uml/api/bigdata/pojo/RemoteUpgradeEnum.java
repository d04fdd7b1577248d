/*
 * Each constant carries only a key and no value, unlike TerminalControlEnum, and none of
 * CommandApi's signatures refers to this enum.
 */
package uml.api.bigdata.pojo;

/**
 * 远程升级参数，name 为指令中 ':' 前的 key
 */
public enum RemoteUpgradeEnum {
    升级文件大小("FILE_SIZE"),
    升级文件校验和("FILE_CHECKSUM"),
    FTP模式升级("FTP_MODE"),
    命令参数_升级("UPGRADE_ARGS"),
    升级设备型号_农机ST86_ST87("DEVICE_MODEL");

    private final String name;

    RemoteUpgradeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
