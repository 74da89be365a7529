package com.privilin.hmcp.beans;

import java.util.List;
import java.util.ListIterator;

/**
 * Configuration request parameters; toString emits key=value pairs separated by semicolons.
 */
public class RequestConfigure implements IParameter {

    public String accessKeyId;

    /**
     * 包名
     */
    public String packageName;

    public String appChannel;

    /**
     * 场景类型
     */
    public String type;

    /**
     * 测试环境类型
     */
    public String envType;

    public List<String> streamingTypes;

    public long[] sdkAbility;

    @Override
    public String toString() {

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("accessKeyId=").append(accessKeyId).append(";");
        stringBuffer.append("packageName=").append(packageName).append(";");
        stringBuffer.append("appChannel=").append(appChannel).append(";");
        stringBuffer.append("type=").append(type).append(";");
        stringBuffer.append("envType=").append(envType).append(";");
        // A list of a and b prints as streamingTypes=[a,b]; the closing "];" is written together
        // with the last element. A null or empty list prints "null;".
        stringBuffer.append("streamingTypes=");
        if(streamingTypes != null && !streamingTypes.isEmpty()){
            stringBuffer.append("[");
            for(ListIterator<String> it = streamingTypes.listIterator(); it.hasNext();){
                stringBuffer.append(it.next());
                stringBuffer.append(it.hasNext() ? "," : "];");
            }
        }else{
            stringBuffer.append("null;");
        }

        // only the first sdkAbility entry is printed
        stringBuffer.append("sdkAbility=");
        // A null or zero-length array prints "null", the same as an unset field.
        if(sdkAbility != null && sdkAbility.length > 0){
            stringBuffer.append(sdkAbility[0]);
        }else{
            stringBuffer.append("null");
        }

        return stringBuffer.toString();
    }
}
