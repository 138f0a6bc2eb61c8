/*
 * Keeps, in the shared FileValues.videosSavePaths array, the path that each recording channel is
 * writing to. It uses those paths to filter files that are still being recorded out of a listing,
 * and to rewrite the paths when a device is renamed. Paths are compared as exact strings, and null
 * slots are skipped.
 */
package syririo.mp4;

import base.file.FileValues;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Mp4Manager {
    public static void saveVideoSavePaths(int channel, String videosSavePath) {
        // When the array is created here it has four slots, so channel must be 0–3 or the store
        // throws.
        if(FileValues.videosSavePaths==null)
            FileValues.videosSavePaths=new String[4];
        FileValues.videosSavePaths[channel]=videosSavePath;
    }
    /**
     * Checks the first four slots. If none holds a path, the input array itself is returned
     * unchanged; otherwise a new array is built that keeps the original order.
     */
    public static File[] getFileWithoutRecording(File[] videoFiles) {
        List<String> videosSavePathList=new ArrayList<>();
        //形成录像保存路径路径列表
        for(int savePathIndex=0;savePathIndex<4;savePathIndex++){
            String videosSavePath=getVideoSavePaths(savePathIndex);
            if(videosSavePath!=null)
                videosSavePathList.add(videosSavePath);
        }
        //得到去除正在录像的视频文件列表
        File[] returnFiles=videoFiles;
        if(videosSavePathList!=null && !videosSavePathList.isEmpty()){
            //获取正在录像的视频路径列表，去除正在录像的视频文件
            LinkedList<File> flipFiles=new LinkedList<>();
            for(int fileIndex=0;fileIndex<videoFiles.length;fileIndex++){
                // A file is dropped only when its getPath string equals a stored path exactly; a
                // relative or differently spelled path for the same file is kept.
                if(!videosSavePathList.contains(videoFiles[fileIndex].getPath())){
                    flipFiles.add(videoFiles[fileIndex]);
                }
            }
            returnFiles=new File[flipFiles.size()];
            for(int fileIndex=0;fileIndex<flipFiles.size();fileIndex++){
                returnFiles[fileIndex]=flipFiles.get(fileIndex);
            }
        }
        return returnFiles;
    }
    private static String getVideoSavePaths(int channel) {
        String videosSavePath=null;
        if(FileValues.videosSavePaths!=null){
            try {
                // An index past the end of the array is caught and reported as null, so the
                // four-slot loop also works with a shorter array.
                videosSavePath=FileValues.videosSavePaths[channel ];
            }catch (Exception e) {

            }
        }
        return videosSavePath;
    }

    public static void changeDeviceName(String oldDeviceName, String newDeviceName) {
        // 尚未录像时保存路径数组可能还未创建
        if(FileValues.videosSavePaths==null)
            return;
        for(int saveIndex=0;saveIndex<FileValues.videosSavePaths.length;saveIndex++){
            FileValues.videosSavePaths[saveIndex]=changeSavePath(FileValues.videosSavePaths[saveIndex],oldDeviceName,newDeviceName,saveIndex);
        }
    }

    /**
     * Replaces the third-from-last segment when it equals the old name. For example,
     * "/sd/cam1/ch1/a.mp4" splits into "", "sd", "cam1", "ch1", "a.mp4"; "cam1" is replaced and
     * the segments are rejoined backward into "/sd/new/ch1/a.mp4". The empty first segment keeps
     * the leading slash.
     */
    private static String changeSavePath(String oldSaveVideoPath, String oldDeviceName, String newDeviceName,int saveIndex) {
        String newSaveVideoPath=oldSaveVideoPath;
        if(oldSaveVideoPath==null){
            return newSaveVideoPath;
        }
        String[] saveVideoPathArray=oldSaveVideoPath.split("/");
        if(saveVideoPathArray==null)
            return newSaveVideoPath;
        String tempString="";
        // 倒数第三段为设备名，替换后重新拼接路径
        if(saveVideoPathArray[saveVideoPathArray.length-3].equals(oldDeviceName)){
            for(int destIndex=saveVideoPathArray.length-1;destIndex>=0;destIndex--){
                if(destIndex==saveVideoPathArray.length-1){
                    tempString=saveVideoPathArray[destIndex];
                }else if(destIndex==saveVideoPathArray.length-3){
                    tempString=newDeviceName+"/"+tempString;
                }else{
                    tempString= saveVideoPathArray[destIndex]+"/"+tempString;
                }
            }
            newSaveVideoPath=tempString;
        }

        return newSaveVideoPath;
    }
}
