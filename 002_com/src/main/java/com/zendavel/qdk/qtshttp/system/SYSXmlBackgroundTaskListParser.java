/*
 * Turns a background-task XML reply into a list of string maps, one per task element, plus a list
 * of extra-task objects carrying an app name and a CGI. Start tags for task, info and extra_task
 * open state. End tags copy each known field into the open task, using the tag name as the map
 * key, and the closing task or extra_task tag appends the record. Some fields are kept only after
 * an info tag has opened inside the task, others anywhere inside it. A storage_v2 flag read from
 * the reply is stamped onto tasks that close after it.
 */
package com.zendavel.qdk.qtshttp.system;

import com.zendavel.qdk.qtshttp.backgroundextratask.TaskNowProcessingExtraTask;
import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SYSXmlBackgroundTaskListParser implements QCL_BaseSaxXMLParser {
    private boolean inTask = false;
    private boolean inInfo = false;
    /**
     * Counts task start tags; the count is only written to the debug log.
     */
    private int taskCount = 0;
    /**
     * Map for the task being parsed. Values are the element strings keyed by tag name, and a
     * repeated tag overwrites the earlier value.
     */
    private HashMap<String, Object> task = null;
    private ArrayList<HashMap<String, Object>> taskList = null;
    private boolean isStorageV2 = false;
    
    private ArrayList<TaskNowProcessingExtraTask> extraTasks;
    private TaskNowProcessingExtraTask extraTask;
    private boolean inExtraTask = false;

    /**
     * Unlike the end callback this one does not check value, so it acts on every start tag; it
     * only opens state and never records text.
     */
    @Override
    public void parserStartElement(String uri, String localName, String qName, String value) {
        if(localName.equalsIgnoreCase("task")) {
            if(taskList == null) {
                taskList = new ArrayList<HashMap<String, Object>>();
            }
            inTask = true;
            task = new HashMap<String, Object>();
            taskCount ++;
        }else if(localName.equalsIgnoreCase("info")) {
            // Stays true until the task closes, because the closing info tag does not clear it.
            // Fields after the info block in the same task still pass the inInfo checks.
            inInfo = true;
        }else if(localName.equalsIgnoreCase("extra_task")) {
            inExtraTask = true;
            if(extraTasks == null) {
                extraTasks = new ArrayList<TaskNowProcessingExtraTask>();
            }
            extraTask = new TaskNowProcessingExtraTask();
        }

    }
    /**
     * Matching is case-insensitive, and each tag is stored only while its owning record is open,
     * so stray fields outside a task are dropped.
     */
    @Override
    public void parserEndElement(String uri, String localName, String qName, String value) {
        if(value != null && localName != null) {
            // This is a separate if, outside the chain below, and it must close before a task
            // closes for that task to get the storage_v2 key.
            if(localName.equalsIgnoreCase("storage_v2")) {
                if(value != null && value.equals("1")) {
                    setStorageV2(true);
                }else {
                    setStorageV2(false);
                }
                
            }
            if(localName.equalsIgnoreCase("type")) {
                if(inTask) {
                    
                    task.put("type", value);
                }
            }else if(localName.equalsIgnoreCase("name")) {
                if(inTask) {
                    
                    task.put("name", value);
                }
            }else if(localName.equalsIgnoreCase("status")) {
                if(inTask) {
                        task.put("status", value);
                }
            }else if(localName.equalsIgnoreCase("progress")) {
                if(inTask) {
                        task.put("progress", value);
                }
            }else if(localName.equalsIgnoreCase("jobID")) {
                if(inTask) {
                        task.put("jobID", value);
                }
            }else if(localName.equalsIgnoreCase("job_statistic")) {
                if(inTask) {
                        task.put("job_statistic", value);
                }
            }else if(localName.equalsIgnoreCase("uiGroup")) {
                if(inTask) {
                        task.put("uiGroup", value);
                }
            }else if(localName.equalsIgnoreCase("info")) {
                // The info tag's own text is logged and also stored, alongside any nested fields.
                DebugLog.log("elementValue = "+ value);
                if(inTask) {
                        task.put("info", value);
                }
            }else if(localName.equalsIgnoreCase("pidError")) {
                // pidError and the other inInfo-gated keys are kept only once an info tag has
                // started in the current task.
                if(inTask && inInfo) {
                        task.put("pidError", value);
                }
            }else if(localName.equalsIgnoreCase("job_retry")) {
                if(inTask && inInfo) {
                        task.put("job_retry", value);
                }
            }else if(localName.equalsIgnoreCase("ml_gen_thumb_status")) {
                if(inTask) {
                        task.put("ml_gen_thumb_status", value);
                }
            }
            else if(localName.equalsIgnoreCase("ml_svr_sleep")) {
                if(inTask && inInfo) {
                        task.put("ml_svr_sleep", value);
                }
            }
            else if(localName.equalsIgnoreCase("statistic")) {
                if(inTask && inInfo) {
                        task.put("statistic", value);
                }
            }else if(localName.equalsIgnoreCase("drive")) {
                if(inTask && inInfo) {
                        task.put("drive", value);
                }
            }else if(localName.equalsIgnoreCase("enclosureID")) {
                if(inTask && inInfo) {
                        task.put("enclosureID", value);
                }
            }else if(localName.equalsIgnoreCase("ml_gen_thumb_delay")) {
                if(inTask && inInfo) {
                        task.put("ml_gen_thumb_delay", value);
                }
            }else if(localName.equalsIgnoreCase("thGen")) {
                if(inTask && inInfo) {
                        task.put("thGen", value);
                }
            }else if(localName.equalsIgnoreCase("updateStatus")) {
                if(inTask && inInfo) {
                        task.put("updateStatus", value);
                }
            }else if(localName.equalsIgnoreCase("stcode")) {
                if(inTask && inInfo) {
                        task.put("stcode", value);
                }
            }else if(localName.equalsIgnoreCase("remain")) {
                if(inTask) {
                        task.put("remain", value);
                }
            }else if(localName.equalsIgnoreCase("facility")) {
                if(inTask && inInfo) {
                        task.put("facility", value);
                }
            }else if(localName.equalsIgnoreCase("user")) {
                if(inTask) {
                        task.put("user", value);
                }
            }else if(localName.equalsIgnoreCase("ts_svr_status")) {
                if(inTask && inInfo) {
                        task.put("ts_svr_status", value);
                }
            }else if(localName.equalsIgnoreCase("path")) {
                if(inTask && inInfo) {
                        task.put("path", value);
                }
            }else if(localName.equalsIgnoreCase("className")) {
                if(inTask) {
                        task.put("className", value);
                }
            }else if(localName.equalsIgnoreCase("internalName")) {
                if(inTask) {
                        task.put("internalName", value);
                }
            }else if(localName.equalsIgnoreCase("task")) {
                if(inTask) {
                    // Adds storage_v2 = "1" only when the flag is already true; otherwise the key
                    // is absent rather than "0".
                    if(isStorageV2()) {
                        task.put("storage_v2", "1");
                    }
                    taskList.add(task);
                    // Both flags reset, so the next task starts with inInfo false even if it has
                    // no info tag.
                    inTask = false;
                    inInfo = false;
                    DebugLog.log("task = "+ task);
                    DebugLog.log("taskCount = "+ taskCount);
                }
            }else if(localName.equalsIgnoreCase("app_name")){ 
                // Extra-task fields depend only on inExtraTask, not on inTask, so they are read
                // whether or not a task is open.
                if(inExtraTask){
                    extraTask.setApp_name(value);
                } 
            }else if(localName.equalsIgnoreCase("cgi")){ 
                if(inExtraTask){
                    extraTask.setCgi(value);
                } 
            }else if(localName.equalsIgnoreCase("extra_task")){ 
                if(inExtraTask){
                    extraTasks.add(extraTask);
                    inExtraTask = false;
                } 
            }
        }
        
    }
    /**
     * Returns null when the reply had no task tags, since the list is created on the first one.
     */
    public ArrayList<HashMap<String, Object>> getTaskList() {
        return taskList;
    }
    public void setTaskList(ArrayList<HashMap<String, Object>> taskList) {
        this.taskList = taskList;
    }
    public boolean isStorageV2() {
        return isStorageV2;
    }
    public void setStorageV2(boolean isStorageV2) {
        this.isStorageV2 = isStorageV2;
    }
    public ArrayList<TaskNowProcessingExtraTask> getExtraTasks() {
        return extraTasks;
    }
    public void setExtraTasks(ArrayList<TaskNowProcessingExtraTask> extraTasks) {
        this.extraTasks = extraTasks;
    }

}
