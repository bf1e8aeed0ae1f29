/*
 * Pairs one student with a growing list of guarders; size and get read that list by position.
 */
package cn.zalnotix.yxon.data;

import cn.zalnotix.yxon.bean.Guarder;
import cn.zalnotix.yxon.bean.Student;

import java.util.ArrayList;
import java.util.List;

public class StudentInfo
{
	private Student student;
	private List<Guarder> guarders = new ArrayList<Guarder>();

	public Student getStudent()
	{
		return student;
	}

	public void setStudent(Student student)
	{
		this.student = student;
	}

	public List<Guarder> getGuarders()
	{
		return guarders;
	}
	
	public void add(Guarder guarder)
	{
		guarders.add(guarder);
	}
	
	public int size()
	{
		return guarders.size();
	}
	
	public Guarder get(int pos)
	{
		return guarders.get(pos);
	}
}
