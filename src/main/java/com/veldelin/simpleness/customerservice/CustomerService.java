package com.veldelin.simpleness.customerservice;

import java.util.ArrayList;
import java.util.List;

public class CustomerService {
	private static CustomerService customerService;
	private String customServiceIp;//IM服务器ip
	private String customServicePort;//IM服务器端口
	private List<Conversation> conversations = new ArrayList<Conversation>();
	private boolean success;
	private String message;
	private boolean isCustomService;
	private long orgId;
	private String upload_path;//上传路径

	public static void clear(){
		customerService = null;
	}

	public static CustomerService getInstance(){
		if(customerService == null)customerService = new CustomerService();
		return customerService;
	}
	
	private CustomerService(){
		
	}

	public String getUpload_path() {
		return upload_path;
	}

	public void setUpload_path(String upload_path) {
		this.upload_path = upload_path;
	}

	public String getCustomServiceIp() {
		return customServiceIp;
	}

	public void setCustomServiceIp(String customServiceIp) {
		this.customServiceIp = customServiceIp;
	}

	public String getCustomServicePort() {
		return customServicePort;
	}

	public void setCustomServicePort(String customServicePort) {
		this.customServicePort = customServicePort;
	}

	public List<Conversation> getConversations() {
		return conversations;
	}

	public void setConversations(ArrayList<Conversation> conversations) {
		this.conversations = conversations;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCustomService(){
		return isCustomService;
	}

	public void setCustomService(boolean c){
		isCustomService = c;
	}

	public long getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

    public static List<Message> getCustomServiceMsgsById(long id){
		int position = getPositionById(id);
		if (position >= 0) {
			return getInstance().getConversations().get(position).getMessages();
		}
		return new ArrayList<Message>();
	}

	public static Conversation getConversationById(long id){
		int position = getPositionById(id);
		if(position < 0){
			return new Conversation().setNullConversation(true);
		}
		return getInstance().getConversations().get(position);
	}


	private static int getPositionById(long id) {
		for(int i=0;i<getInstance().getConversations().size();i++){
			if( getInstance().getConversations().get(i).getId() == id){
				return i;
			}
		}
		return -1;
	}

    public static void moveConversionToFirst(long id) {
		int positionById = getPositionById(id);
		if(positionById >= 0){
			Conversation delConversion = getInstance().getConversations().remove(positionById);
			getInstance().getConversations().add(0,delConversion);
		}
    }
}
